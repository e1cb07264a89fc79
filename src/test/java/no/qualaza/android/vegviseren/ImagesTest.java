/*
 * Exercises the photo screens against JPEGs written into the album folder with EXIF position,
 * title and date. ImageInfoActivity is covered for commenting, failed saves, sharing, deleting,
 * the map and full-screen views; AlbumActivity for ordering, opening, zip sharing and dropping a
 * deleted row. The photo helper builds each file and info opens one photo at a list position. Most
 * checks read the files back through ExifUtil, ZipFile or an XML parser rather than trusting the
 * screens.
 */
package no.qualaza.android.vegviseren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import no.qualaza.android.vegviseren.util.ExifUtil;
import no.qualaza.android.vegviseren.util.FileUtil;
import no.qualaza.geo.Converter;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    @Before
    public void mount() throws Exception {
        // FileProvider caches the folders of the first app it served; clearing them makes each
        // test's share URIs use this test's folders.
        Fixes.forgetFileProviderRoots();
        // Storage must be mounted and rooted at the parent of DCIM before FileUtil.getAlbumDir is
        // asked for a folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the shared storage that holds DCIM, as on a device
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
    }

    /** A road photo as the camera leaves it: a JPEG in the pictures folder with EXIF position, title and date. */
    static File photo(String name, int hoursAgo) throws Exception {
        // A 400x300 gray JPEG saved under the given name in the album folder.
        File file = new File(FileUtil.getAlbumDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Dates the photo hoursAgo hours before now; photo("old", 5) is taken five hours back.
        Calendar taken = Calendar.getInstance();
        taken.add(Calendar.HOUR, -hoursAgo);
        ExifUtil.writePositionTitleAndDateTaken(file, Converter.toGps(Fixes.E, Fixes.N), name, taken);
        return file;
    }

    private static ImageInfoActivity info(File photo, int position) {
        // The photo goes in as a file Uri, and its list position rides along as IMAGE_POSITION so
        // the screen can report it back.
        Intent intent = new Intent().setData(Uri.fromFile(photo)).putExtra(ImageInfoActivity.IMAGE_POSITION, position);
        return Robolectric.buildActivity(ImageInfoActivity.class, intent).setup().get();
    }

    @Test
    public void theCommentIsPaintedUnderThePhotoAndWrittenToExif() throws Exception {
        File photo = photo("KV1234", 0);
        ImageInfoActivity info = info(photo, 0);
        ((EditText) info.findViewById(R.id.description)).setText("Hull i vegen");
        info.findViewById(R.id.save_button).performClick();
        // Saving paints the comment under the photo, so the decoded height grows past the original
        // 300.
        assertTrue(BitmapFactory.decodeFile(photo.getPath()).getHeight() > 300);
        assertEquals("Hull i vegen", ExifUtil.getUserComment(photo));
        assertTrue(info.isFinishing());

        // A second screen opens on the same file, which is then overwritten with three bytes that
        // are not a JPEG.
        ImageInfoActivity broken = info(photo, 0);
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        broken.findViewById(R.id.save_button).performClick();
        // A failed save shows the error toast and keeps the screen open with its comment.
        assertEquals(broken.getString(R.string.error_saving_picture), ShadowToast.getTextOfLatestToast());
        assertFalse("the comment stays to be saved again", broken.isFinishing());
    }

    @Test
    public void aPhotoWithMotorolaOrderExifKeepsItsSizeWhenCommented() throws Exception {
        // The photo starts with no EXIF. An EXIF set in big-endian byte order, holding only ISO
        // 100, is then written into it.
        File photo = new File(FileUtil.getAlbumDir(), "KV1234.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TiffOutputSet motorola = new TiffOutputSet(TiffConstants.BYTE_ORDER_MOTOROLA);
        motorola.getOrCreateExifDirectory().add(TiffOutputField.create(TiffConstants.EXIF_TAG_ISO,
                TiffConstants.BYTE_ORDER_MOTOROLA, 100));
        ExifUtil.writeExifToFile(photo, motorola);
        ImageInfoActivity info = info(photo, 0);
        ((EditText) info.findViewById(R.id.description)).setText("Hull i vegen");
        info.findViewById(R.id.save_button).performClick();
        // After saving, ExifUtil.getImageHeightAndWidth must still report Point(400, 300).
        assertEquals(new Point(400, 300), ExifUtil.getImageHeightAndWidth(photo));
    }

    @Test
    public void sharingSendsTheCommentAndAMapLinkThroughTheFileProvider() throws Exception {
        File photo = photo("KV1234", 0);
        ImageInfoActivity info = info(photo, 0);
        ((EditText) info.findViewById(R.id.description)).setText("Skilt mangler");
        shadowOf(info).clickMenuItem(R.id.share);
        // The started intent is a chooser; the actual send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(info).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must begin with the comment and carry the photo's latitude, which starts with
        // 59.9.
        assertTrue(text, text.startsWith("Skilt mangler") && text.contains("59.9"));
        // The stream must come through the app's FileProvider authority and not as a plain file
        // Uri.
        assertEquals("no.qualaza.android.vegviseren.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void deletingAsksFirstAndReportsThePosition() throws Exception {
        File photo = photo("KV1234", 0);
        // Position 2 is arbitrary; it only has to come back unchanged in the result.
        ImageInfoActivity info = info(photo, 2);
        shadowOf(info).clickMenuItem(R.id.delete);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing delete only opens the question; the file stays until the positive button is
        // pressed.
        assertTrue(photo.exists());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion that was posted after the click, before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertEquals(ImageInfoActivity.IMAGE_DELETED, shadowOf(info).getResultCode());
        // The result carries IMAGE_DELETED and echoes the position, so a calling list can drop
        // that row.
        assertEquals(2, shadowOf(info).getResultIntent().getIntExtra(ImageInfoActivity.IMAGE_POSITION, -1));
    }

    @Test
    public void thePhotoShowsOnTheMapAndCanBeNavigatedTo() throws Exception {
        File photo = photo("KV1234", 0);
        ImageInfoActivity info = info(photo, 0);
        shadowOf(info).clickMenuItem(R.id.show_map);
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map screen gets the photo path as the first entry of the "images" list extra.
        assertEquals(photo.getPath(), map.getStringArrayListExtra("images").get(0));

        info.findViewById(R.id.navigateToButton).performClick();
        // The navigate button starts a navigation URI whose coordinates begin with the photo's
        // latitude.
        assertTrue(shadowOf(info).getNextStartedActivity().getDataString().startsWith("google.navigation:ll=59.9"));
    }

    @Test
    public void thePhotoShowsFullScreen() throws Exception {
        File photo = photo("KV1234", 0);
        ImageInfoActivity info = info(photo, 0);
        info.findViewById(R.id.image).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        // Building the viewer from the intent the info screen started shows that intent carries
        // enough to load the bitmap.
        ImageViewActivity full = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertNotNull(shown);
    }

    @Test
    public void theAlbumListsOpensSharesAndForgetsDeletedPhotos() throws Exception {
        // The photos are created in the order old, newest, middle, and newest gets a comment
        // holding &, < and > to test XML escaping later.
        photo("old", 5);
        ExifUtil.writeUserComment(photo("newest", 0), "Hull & sprekk <1 m>");
        photo("middle", 2);
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        ListView list = album.findViewById(R.id.album_list);
        // Expected order is newest, middle, old. That follows the EXIF dates and not the order of
        // writing, since middle was written last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("newest.jpg", ((File) list.getAdapter().getItem(0)).getName());
        assertEquals("old.jpg", ((File) list.getAdapter().getItem(2)).getName());

        // A click on row 1 (middle) opens its info screen with position 1.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(ImageInfoActivity.IMAGE_POSITION, -1));

        // populateItems creates the row views so their checkboxes exist to be checked; rows 0 and
        // 2 are newest and old.
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.album_checkbox)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.album_checkbox)).setChecked(true);
        // Registers StatFs figures for the files folder: 100000 blocks in all, 50000 free and
        // 50000 available.
        ShadowStatFs.registerStats(album.getFilesDir(), 100000, 50000, 50000);
        shadowOf(album).clickMenuItem(R.id.share_images);
        // The zip is shared through a chooser too; its inner intent has the zip MIME type.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        // The zip is looked for in the files folder and both checked photos must be in it by name.
        File[] zips = album.getFilesDir().listFiles((dir, name) -> name.endsWith(".zip"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) entries.add(entry.getName());
        }
        assertTrue(entries.toString(), entries.contains("newest.jpg") && entries.contains("old.jpg"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            ZipEntry kml = zip.stream().filter(entry -> entry.getName().endsWith(".kml")).findFirst().get();
            // The KML only parses if the comment's & and < > were escaped. getTextContent then
            // returns them unescaped, so the raw comment must reappear.
            org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(zip.getInputStream(kml));
            assertTrue(document.getDocumentElement().getTextContent().contains("Hull & sprekk <1 m>"));
        }

        // Delivering IMAGE_DELETED with position 1 for the opened photo must remove middle,
        // leaving old at index 1.
        shadowOf(album).receiveResult(open, ImageInfoActivity.IMAGE_DELETED,
                new Intent().putExtra(ImageInfoActivity.IMAGE_POSITION, 1));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("old.jpg", ((File) list.getAdapter().getItem(1)).getName());
    }
}
