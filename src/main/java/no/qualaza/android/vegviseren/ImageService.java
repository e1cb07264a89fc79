/*
 * Turns a camera picture into an annotated JPEG in the album directory and asks the media scanner
 * to index it. Both processing methods first check that external storage is mounted and get the
 * bitmap upright. They then hand the bitmap to ImageEditor with the road reference, optional
 * traffic-type text, position, heading and time. The result is saved under a name built from the
 * road reference and a timestamp, and the bitmap is recycled. processImageX also writes GPS
 * position, a road reference title and the date taken into the saved file's EXIF data. The road
 * net and format setting is read once in the constructor and shared by labels, file names and EXIF
 * titles.
 */
package no.qualaza.android.vegviseren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.CameraUtils;
import no.qualaza.android.vegviseren.util.CoordinatesUtil;
import no.qualaza.android.vegviseren.util.ExifUtil;
import no.qualaza.android.vegviseren.util.FileUtil;
import no.qualaza.android.vegviseren.util.ImageEditor;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.android.vegviseren.util.VegViserenComm;
import no.qualaza.geo.Converter;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageService {
  
  private static final Logger log = LoggerFactory.getLogger(ImageService.class);
  
  private final VegViserenComm mVegViserenComm;
  private final Context mContext;
  private final SimpleDateFormat mDateFormatter;
  private final CoordinatesUtil mCoordinatesUtil;
  /**
   * Read from preferences once at construction, so a setting changed later is only picked up by a
   * new ImageService.
   */
  private final String roadNetAndFormat;
  private final File mOutputDir;
  
  public ImageService(Context context, VegViserenComm vegViserenComm) {
    mContext = context;
    // With the road name in front, this gives file names of the form name_yyyyMMdd_HHmmss.jpg.
    mDateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    mVegViserenComm = vegViserenComm;
    Storage storage = new SharedPreferenceStorage(context);
    roadNetAndFormat = storage.getRoadNetAndFormat();
    mCoordinatesUtil = new CoordinatesUtil(storage);
    mOutputDir = FileUtil.getAlbumDir();
  }

  /**
   * Rotates an already decoded bitmap by the given degrees, annotates and saves it, then tags the
   * saved file with EXIF data; throws IOException when storage is not mounted.
   */
  public Uri processImageX(
      Bitmap picture,
      RoadRefParcel roadRef,
      PositionParcel position,
      Float heading,
      Calendar time,
      int rotation) throws IOException {

    checkMedia();

    Matrix matrix = new Matrix();
    // The rotation is applied even when it is 0, and the bitmap from createBitmap replaces the
    // parameter for every later step.
    matrix.postRotate(rotation);
    picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(),
        matrix, true);

    log.debug("Image size: {}x{}", picture.getWidth(), picture.getHeight());

    File outputFile = getOutputFile(roadRef, time);
    ImageEditor ie = new ImageEditor(picture, mVegViserenComm, mCoordinatesUtil, roadNetAndFormat);
    ie.setRoadRef(roadRef);
    ie.setAdditionalInfo(getAdditionalInfo(roadRef));
    ie.setPosition(position, heading);
    ie.setTime(time);
    ie.process();
    Uri result = ie.save(outputFile);
    notifyMediaScanner(outputFile);
    // Recycled only after the file has been saved; the bitmap must not be touched afterwards.
    picture.recycle();
    // EXIF data is written after saving, using the file path taken from the returned Uri; the
    // title uses the same road reference formatting as the file name.
    setExifData(result, RoadRefFormatter.format(roadRef, roadNetAndFormat), time, position);
    return result;

  }

  /**
   * Decodes the picture data, rotates it upright if needed, annotates it
   * and saves it to the output directory.
   */
  Uri processImage(
      byte[] pictureData,
      RoadRefParcel roadRef,
      PositionParcel position,
      Float heading,
      Calendar time) throws IOException {

    // Null data fails before storage is checked or anything is decoded.
    if (pictureData == null) {
      throw new IOException("No imageData received from callback");
    }

    checkMedia();

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inMutable = true;
    // Angle read by CameraUtils from the picture data itself; 0 keeps the image exactly as
    // decoded.
    int orientation = CameraUtils.getOrientation(pictureData);
    Bitmap picture;
    if (orientation == 0) {
      picture = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
    } else {
      log.debug("Rotating image {} degrees", orientation);
      options.inPurgeable = true;
      options.inInputShareable = true;
      Bitmap tmp = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
      Matrix matrix = new Matrix();
      matrix.postRotate(orientation);
      picture = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(),
          matrix, true);

      // The unrotated decode is freed as soon as the rotated copy exists, so both bitmaps are held
      // only briefly.
      tmp.recycle();
    }

    log.debug("Image size: {}x{}", picture.getWidth(), picture.getHeight());

    File outputFile = getOutputFile(roadRef, time);
    ImageEditor ie = new ImageEditor(picture, mVegViserenComm, mCoordinatesUtil, roadNetAndFormat);
    ie.setRoadRef(roadRef);
    ie.setAdditionalInfo(getAdditionalInfo(roadRef));
    ie.setPosition(position, heading);
    ie.setTime(time);
    ie.process();
    Uri result = ie.save(outputFile);
    notifyMediaScanner(outputFile);
    picture.recycle();
    // Unlike processImageX, this path writes no EXIF tags.
    return result;
  }

  private String getAdditionalInfo(RoadRefParcel roadRef) {
    // Returns the gs_road text only for a version-2 road reference whose road has traffic type G;
    // a null reference, an older reference or any other type gives an empty string.
    return (roadRef != null && roadRef.isRoadRefV2()) ? getTrafficTypestring(roadRef.getRoadParcel().getTrafficType()) : "";    
  }

  private String getTrafficTypestring(RoadParcel.TrafficType type) {
    return type == RoadParcel.TrafficType.G ? mContext.getString(R.string.gs_road) : "";
  }

  @SuppressWarnings("unused")
  private String dec2DMS(double coord) {
    // Works on the magnitude only: negative values are negated, so the hemisphere sign is lost.
    if (coord > 0 == false) {
      coord = -coord;
    }

    // Emits degrees, minutes and seconds as rationals, with seconds in thousandths; e.g. 59.5
    // gives 59/1, then 0.5×60=30 gives 30/1, then 0×60000 gives 0/1000, so "59/1,30/1,0/1000".
    String sOut = ((int) coord) + "/1,";
    coord = (coord % 1) * 60;
    sOut += ((int) coord) + "/1,";
    coord = (coord % 1) * 60000;
    sOut += ((int) coord) + "/1000";
    return sOut;
  }

  void setExifData(Uri uri, String roadref, Calendar time, PositionParcel position) {
    try {
      ExifUtil.writePositionTitleAndDateTaken(
          new File(uri.getPath()),
          position != null ? Converter.toGps(position.getEasting(), position.getNorthing()) : null,
              roadref,
              time);
    } catch (IOException | ImageWriteException | ImageReadException e) {
      // Failures are logged and not rethrown, so processImageX still returns the saved image Uri,
      // just without tags.
      log.error("tagging picture", e);
    }
  }

  private void checkMedia() throws IOException {
    String state = Environment.getExternalStorageState();
    // Any state other than MEDIA_MOUNTED, a read-only mount included, aborts before any decoding
    // or file work.
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      log.error("Unknown media state {}", state);
      throw new IOException("Media not mounted");
    }
  }

  private File getOutputFile(RoadRefParcel roadRef, Calendar time) {
    String ts = mDateFormatter.format(time.getTime());
    // A null road reference falls back to the unknown_road string resource.
    String systemName = roadRef == null ? mContext.getString(R.string.unknown_road) 
        : RoadRefFormatter.format(roadRef, roadNetAndFormat);
    // No whitespace allowed in the file name
    systemName = systemName.replaceAll("\\s", "_");
    // E.g. the road name "EV 6" becomes "EV_6", followed by an underscore, the formatted timestamp
    // and ".jpg".
    final String outFileName = systemName + "_" + ts + ".jpg";
    return new File(mOutputDir, outFileName);
  }

  private void notifyMediaScanner(File output) {
    log.debug("Notifying MediaScanner that we added a new image");
    String[] path = new String[1];
    path[0] = output.toString();
    // The MIME types and callback are null, so the scan is only requested and never awaited.
    MediaScannerConnection.scanFile(mContext, path, null, null);
  }
}
