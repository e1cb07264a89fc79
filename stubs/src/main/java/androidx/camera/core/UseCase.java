/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device.
 * Only the members the app calls, with CameraX's constant values. One back camera with a flash
 * unit; a capture is a plain JPEG frame of the target size that this stand-in encodes itself.
 */
package androidx.camera.core;

/** What a camera can be bound to: a preview or an image capture. */
public abstract class UseCase {
}
