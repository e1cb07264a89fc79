/*
 * Stamps survey information onto a photo and writes it out as JPEG. An instance wraps one bitmap:
 * the setters store the road reference, position with accuracy, capture time and extra text, and
 * process() draws them in place. The road reference is centred at the top, and the time,
 * coordinates and place names stack upward from the bottom-right corner; save() then writes the
 * result. Text sizes follow the shorter image side, and every line is drawn as a black outline
 * followed by a white fill. The static paintCommentOnImage instead appends a strip of wrapped
 * comment text below a saved photo and rewrites the file, keeping its EXIF data.
 */
package no.qualaza.android.vegviseren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageEditor {
    private static final Logger log = LoggerFactory.getLogger(ImageEditor.class);
    private static final int JPEG_QUALITY = 95;
    private final Bitmap mBitmap;
    /**
     * Shorter bitmap side divided by 600. Every text size, margin and stroke width is multiplied
     * by it, so overlays keep their proportions at any resolution.
     */
    private final float mScale;

    private final TextPaint topTextPaint;
    private final TextPaint topTextPaintOutline;
    private final TextPaint secondLinePaint;
    private final TextPaint secondLinePaintOutline;
    private final TextPaint thirdLinePaint;
    private final TextPaint thirdLinePaintOutline;
    private final TextPaint bottomTextPaint;
    private final TextPaint bottomTextPaintOutline;
    private SimpleDateFormat mDateFormatter;
    private RoadRefParcel mRoadRef;
    private String mAdditionalInfo;
    private PositionParcel mPosition;
    private Float mAccuracy;
    private Calendar mTime;
    private CoordinatesUtil mCoordinatesUtil;
    private VegViserenComm mVegViserenComm;
    private String roadNetAndFormat;

    public ImageEditor(Bitmap bitmap, VegViserenComm vegViserenComm, CoordinatesUtil coordinatesUtil,
                       String roadNetAndFormat) {
        this.mVegViserenComm = vegViserenComm;
        this.mCoordinatesUtil = coordinatesUtil;
        this.roadNetAndFormat = roadNetAndFormat;
        mBitmap = bitmap;
        mDateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        // Must run after mBitmap is assigned and before the paints, which all depend on it. For
        // example, a 3000×4000 bitmap gives scale 5, so the top line is 250 px and the bottom
        // lines are 125 px.
        mScale = getScale();
        topTextPaint = getTextPaint(50 * mScale, Paint.Align.CENTER);
        topTextPaintOutline = getTextPaintOutline(topTextPaint);

        secondLinePaint = getTextPaint(50 * mScale, Paint.Align.CENTER);
        secondLinePaintOutline = getTextPaintOutline(secondLinePaint);
        thirdLinePaint = getTextPaint(25 * mScale, Paint.Align.CENTER);
        thirdLinePaintOutline = getTextPaintOutline(thirdLinePaint);

        bottomTextPaint = getTextPaint(25 * mScale, Paint.Align.RIGHT);
        bottomTextPaintOutline = getTextPaintOutline(bottomTextPaint);
    }

    public void process() {
        if (mBitmap == null) {
            throw new IllegalStateException("No bitmap set");
        }
        // Draws straight onto mBitmap, so the bitmap must be mutable and its pixels change for
        // good. The bottom block is skipped entirely when no time was set, even if a position was.
        Canvas canvas = new Canvas(mBitmap);
        if (mRoadRef != null) {
            drawRoadRef(canvas);
        }
        if (mTime != null) {
            drawBottomTexts(canvas);
        }
    }

    private void drawRoadRef(Canvas canvas) {
        float xPos = (canvas.getWidth() / 2.0f);
        float verticalPos = 50 * mScale;

        String firstLine = RoadRefFormatter.format(mRoadRef, roadNetAndFormat);
        String intersectionLine = "";
        if (mRoadRef.isIntersection() || mRoadRef.isSideArea()) {
            // The lookahead splits just before KD or SD without consuming it, so the marker starts
            // the second line: "x KD1" becomes "x " and "KD1".
            String[] split = firstLine.split("(?=KD|SD)");
            firstLine = split[0];
            intersectionLine = split[1];
        }
        // Outline first, then fill, so the white fill sits on top of the black stroke and stays
        // readable on any background.
        canvas.drawText(firstLine, xPos, verticalPos, topTextPaintOutline);
        canvas.drawText(firstLine, xPos, verticalPos, topTextPaint);
        if (!intersectionLine.equals("")) {
            // Each further line moves down by its own paint's font spacing, so the smaller
            // road-name line takes less room.
            verticalPos += secondLinePaintOutline.getFontSpacing();
            canvas.drawText(intersectionLine, xPos, verticalPos, secondLinePaintOutline);
            canvas.drawText(intersectionLine, xPos, verticalPos, secondLinePaint);
        }
        String roadName = mRoadRef.getName();
        if (roadName != null && roadName.length() >= 1) {
            verticalPos += thirdLinePaintOutline.getFontSpacing();
            canvas.drawText(roadName, xPos, verticalPos, thirdLinePaintOutline);
            canvas.drawText(roadName, xPos, verticalPos, thirdLinePaint);
        }
    }

    private void drawBottomTexts(Canvas canvas) {
        Log.d("ImageEditor", "drawBottomTexts:  test");
        float margin = 25 * mScale;
        float xPos = canvas.getWidth() - margin; //right margin
        float verticalPos = canvas.getHeight() - margin; //Bottom margin
        // Lines stack upward from the bottom baseline and stop at half of it. At scale 5 on a
        // 4000-px-high image, the start is 3875 and the limit is 1937.5.
        float minimumHeight = verticalPos / 2.0f; // don't write text too high 

        String time = mDateFormatter.format(mTime.getTime());
        canvas.drawText(time, xPos, verticalPos, bottomTextPaintOutline);
        canvas.drawText(time, xPos, verticalPos, bottomTextPaint);

        if (mPosition != null) {
            if (mAccuracy != null) {
                //TODO add localized " +/- " string
                verticalPos -= bottomTextPaintOutline.getFontSpacing();
                // Locale.US fixes the number format, and %.0f rounds, so 4.6 becomes "+/- 5 m".
                String accuracyText = String.format(Locale.US, "+/- %.0f m", mAccuracy);
                canvas.drawText(accuracyText, xPos, verticalPos, bottomTextPaintOutline);
                canvas.drawText(accuracyText, xPos, verticalPos, bottomTextPaint);
            }

            verticalPos -= bottomTextPaintOutline.getFontSpacing();
            String posText = mCoordinatesUtil.utm2Text(mPosition.getEasting(), mPosition.getNorthing());

            canvas.drawText(posText, xPos, verticalPos, bottomTextPaintOutline);
            canvas.drawText(posText, xPos, verticalPos, bottomTextPaint);
        }

        // The time, accuracy and position lines are drawn unconditionally. From the county line
        // on, each step moves up first and ends the whole block if the new baseline is above the
        // limit.
        verticalPos -= bottomTextPaintOutline.getFontSpacing();
        if (verticalPos < minimumHeight) {
            return;
        }

        // County and municipality names are looked up by number. A county of 0 or less skips both
        // names, and a municipality of 0 or less skips only that name.
        if (mRoadRef != null && mRoadRef.getRoadParcel().getCounty() > 0) {
            String countyName = mVegViserenComm.getCountyName(mRoadRef.getRoadParcel().getCounty());

            canvas.drawText(countyName, xPos, verticalPos, bottomTextPaintOutline);
            canvas.drawText(countyName, xPos, verticalPos, bottomTextPaint);

            verticalPos -= bottomTextPaintOutline.getFontSpacing();
            if (verticalPos < minimumHeight) {
                return;
            }

            if (mVegViserenComm != null && mRoadRef.getRoadParcel().getMunicipality() > 0) {
                String municipalityName =
                        mVegViserenComm.getMunicipalityName(mRoadRef.getRoadParcel().getCounty(),
                                mRoadRef.getRoadParcel().getMunicipality());

                canvas.drawText(municipalityName, xPos, verticalPos, bottomTextPaintOutline);
                canvas.drawText(municipalityName, xPos, verticalPos, bottomTextPaint);
            }
        }

        if (mAdditionalInfo != null) {
            Log.i("ImageEditor", "drawBottomTexts: " + mAdditionalInfo);
            verticalPos -= bottomTextPaintOutline.getFontSpacing();
            if (verticalPos < minimumHeight) {
                return;
            }

            canvas.drawText(mAdditionalInfo, xPos, verticalPos, bottomTextPaintOutline);
            canvas.drawText(mAdditionalInfo, xPos, verticalPos, bottomTextPaint);
        } else {
            Log.i("ImageEditor", "drawBottomTexts:  roadNetInfo == null");
        }
    }

    public Uri save(File photoFile) {
        return save(photoFile, mBitmap);
    }

    /**
     * Encodes as JPEG at quality 95 through a buffered stream, overwriting photoFile. Returns the
     * file Uri, or null after logging if the file cannot be opened or written.
     */
    private static Uri save(File photoFile, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalStateException("No bitmap set");
        }
        log.debug("Saving image to {}", photoFile);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
            bos.flush();
            bos.close();
            return Uri.fromFile(photoFile);
        } catch (FileNotFoundException e) {
            log.error("File not found", e);
        } catch (IOException e) {
            log.error("Error saving file", e);
        }
        return null;
    }

    private float getScale() {
        return getScale(mBitmap);
    }

    private static float getScale(Bitmap bitmap) {
        return Math.min(bitmap.getHeight(), bitmap.getWidth()) / 600.0f;
    }

    private static TextPaint getTextPaint(float size, Paint.Align position) {
        TextPaint style = new TextPaint();
        style.setColor(Color.parseColor("#FFFFFF"));
        style.setStyle(Paint.Style.FILL);
        style.setAntiAlias(true);
        style.setTextSize(size);
        style.setTextAlign(position);
        style.setTypeface(Typeface.DEFAULT_BOLD);
        return style;
    }

    /**
     * Copies the given paint so size, alignment and typeface match, then makes it a black stroke
     * 2×scale wide. It reads mScale, so it must run after mScale is set.
     */
    private TextPaint getTextPaintOutline(TextPaint style) {
        TextPaint outline = new TextPaint(style);
        outline.setColor(Color.parseColor("#000000"));
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * mScale);
        return outline;
    }

    public void setRoadRef(RoadRefParcel roadRef) {
        mRoadRef = roadRef;
    }

    public void setAdditionalInfo(String roadNetInfo) {
        mAdditionalInfo = roadNetInfo;
    }

    public void setPosition(PositionParcel position, Float accuracy) {
        mPosition = position;
        mAccuracy = accuracy;
    }

    public void setTime(Calendar cal) {
        mTime = cal;
    }

    public static void paintCommentOnImage(String path, String comment) {
        try {
            File pictureFile = new File(path);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = false;
            // inJustDecodeBounds is false, so full pixels are decoded and outWidth/outHeight are
            // filled too.
            Bitmap imageBitmap = BitmapFactory.decodeFile(path, bmOptions);

            int paintStartHeight = bmOptions.outHeight;
            int paintWidth = bmOptions.outWidth;

            // The EXIF set is read before save() overwrites the file, because the re-encoded JPEG
            // carries none of the old metadata, and it is written back at the end. When the file
            // stores no size, the decoded size is added to the set.
            Point imageHeightAndWidth = ExifUtil.getImageHeightAndWidth(pictureFile);
            TiffOutputSet set = ExifUtil.getSanselanOutputSet(pictureFile);
            if (imageHeightAndWidth == null) {
                ExifUtil.setImageHeightAndWidth(set, paintWidth, paintStartHeight);
            }
            
            float scale = getScale(imageBitmap);
            // An EXIF height, when present, replaces the decoded height as the strip's start; the
            // width always comes from the decoded image.
            if (imageHeightAndWidth != null) {
                paintStartHeight = imageHeightAndWidth.y;
            }

            Bitmap commentBitmap = createCommentBitmap(paintWidth, scale, comment);

            Bitmap newBitmap = Bitmap.createBitmap(paintWidth,
                    paintStartHeight + commentBitmap.getHeight(), imageBitmap.getConfig());

            Canvas canvas = new Canvas(newBitmap);
            // The identity matrix draws the original unscaled at the top left, and the strip goes
            // directly below it at paintStartHeight.
            canvas.drawBitmap(imageBitmap, new Matrix(), null);
            canvas.drawBitmap(commentBitmap, 0, paintStartHeight, null);
            
            ImageEditor.save(pictureFile, newBitmap);
            // Write back the EXIF bits
            ExifUtil.writeExifToFile(pictureFile, set);
        } catch (IOException e) {
            log.error("tagging picture", e);
        } catch (ImageWriteException e) {
            log.error("tagging picture", e);
        } catch (ImageReadException e) {
            log.error("tagging picture", e);
        }
    }

    private static Bitmap createCommentBitmap(int width, float scale, String comment) {
        float padding = 25 * scale;
        // Text size equals the left padding, 25×scale. Words wrap to the width minus the padding,
        // for example 2875 px for a 3000-px image at scale 5, and the layout height becomes the
        // strip height.
        TextPaint textPaint = getTextPaint(padding, Paint.Align.LEFT);
        StaticLayout staticLayout = new StaticLayout(comment, textPaint,
                width - (int) padding, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        int textHeight = staticLayout.getHeight();

        // RGB_565 has no alpha, so the fresh strip starts black behind the white text.
        Bitmap textBitmap = Bitmap.createBitmap(width, textHeight, Bitmap.Config.RGB_565);
        Canvas paintText = new Canvas(textBitmap);
        paintText.save();
        //Move the paint beginning of text
        paintText.translate(padding, (textBitmap.getHeight() / 2) - (textHeight / 2));
        staticLayout.draw(paintText);
        paintText.restore();
        return textBitmap;
    }
}
