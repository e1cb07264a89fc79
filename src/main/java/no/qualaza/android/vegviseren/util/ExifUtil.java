package no.qualaza.android.vegviseren.util;

import android.graphics.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import no.qualaza.geo.GpsCoordinates;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes data from/to EXIF header.
 */
public class ExifUtil {

	private static final Logger log = LoggerFactory.getLogger(ExifUtil.class);

	/**
	 * One static formatter is shared by every read and write. The EXIF layout uses colons in the
	 * date part too, and ASCII digits whatever the device's language.
	 */
	private static SimpleDateFormat exifDateFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",
			Locale.ROOT);

	/**
	 * A UserComment written here starts with these 8 bytes. getStringValue checks for exactly the
	 * same prefix when reading.
	 */
	private static byte[] unicodeMarker = { 0x55, 0x4E, 0x49, 0x43, 0x4F, 0x44, 0x45, 0x00 };

	/**
	 * Gets the user comment in jpeg exif header.
	 * 
	 * This method handles reading unicode values. 
	 * 
	 * @param jpeg
	 *            The file with jpeg
	 * @return The UserCommen or null if the file is not a jpeg or the metadata could not be read
	 */
	public static String getUserComment(File jpeg) {
		try {
			IImageMetadata metadata = Sanselan.getMetadata(jpeg);

			// Metadata that is not JPEG gives null. Read errors are logged and also give null.
			if (metadata instanceof JpegImageMetadata) {

				return getStringValue(metadata, TiffConstants.EXIF_TAG_USER_COMMENT);
			}
		} catch (Exception e) {
			log.error("Could not get metdata from {}", jpeg, e);
		}

		return null;
	}

	/**
	 * Gets the DateTimeOriginal date in jpeg exif header.
	 * 
	 * @param jpeg
	 *            The file with jpeg
	 * @return The DateTimeOriginal of null
	 */
	public static String getDateTaken(File jpeg) {
		try {
			IImageMetadata metadata = Sanselan.getMetadata(jpeg);

			if (metadata instanceof JpegImageMetadata) {

				// The raw EXIF string is returned unparsed.
				String date = getStringValue(metadata, TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
				
				return date;
			}
		} catch (Exception e) {
			log.error("Could not get metdata from {}", jpeg, e);
		}

		return null;
	}
	
	
	/**
	 * Gets the DateTimeOriginal time in jpeg exif header.
	 * 
	 * @param jpeg
	 *            The file with jpeg
	 * @return The DateTimeOriginal of null
	 */
	public static Date getTimeTaken(File jpeg) {
		try {
			IImageMetadata metadata = Sanselan.getMetadata(jpeg);

			if (metadata instanceof JpegImageMetadata) {

				String date = getStringValue(metadata, TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
				
				// A missing or unparsable tag makes parse throw. The catch below turns that into
				// null.
				return exifDateFormatter.parse(date);
			}
		} catch (Exception e) {
			log.error("Could not get metdata from {}", jpeg, e);
		}

		return null;
	}
	
	
	/**
	 * Gets the position for jpeg
	 * 
	 * @param jpeg
	 *            The file with jpeg
	 * @return The position or null if there are errors
	 * @throws IOException
	 * @throws ImageReadException
	 */
	public static GpsCoordinates getImagePosition(File jpeg) throws IOException, ImageReadException {
		IImageMetadata metadata = Sanselan.getMetadata(jpeg);

		GpsCoordinates position = null;
		if (metadata instanceof JpegImageMetadata) {
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;

			TiffImageMetadata exif = jpegMetadata.getExif();
			TiffImageMetadata.GPSInfo geo = exif.getGPS();

			// There is no GPS directory in the EXIF.
			if (geo == null) {
				return null;
			}

			// Blank latitude reference: assume north and east
			if (geo.latitudeRef != null && geo.latitudeRef.trim().isEmpty()) {
				geo = new TiffImageMetadata.GPSInfo("N", "E", geo.latitudeDegrees, geo.latitudeMinutes,
						geo.latitudeSeconds, geo.longitudeDegrees, geo.longitudeMinutes, geo.longitudeSeconds);
			}
		

			Double longitude = geo.getLongitudeAsDegreesEast();
			Double latitude = geo.getLatitudeAsDegreesNorth();

			// If either part cannot be computed, no position is returned.
			if (latitude == null || longitude == null) {
				return null;
			}

			position = new GpsCoordinates(latitude, longitude);
		}
		return position;
	}
	
	
	/**
	 * Gets the image width and height for jpeg
	 * 
	 * @param jpeg
	 *            The file with jpeg
	 * @return Point representing the image size or null if there are errors
	 * @throws IOException
	 * @throws ImageReadException
	 */
	public static Point getImageHeightAndWidth(File jpeg) throws IOException, ImageReadException {
		IImageMetadata metadata = Sanselan.getMetadata(jpeg);

		if (metadata instanceof JpegImageMetadata) {
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			TiffImageMetadata exif = jpegMetadata.getExif();

			// These are the IFD0 tags, not the dimensions in the JPEG frame. If either tag is
			// missing the result is null. The Point holds x=width and y=height.
			TiffField width = jpegMetadata
					.findEXIFValue(ExifTagConstants.EXIF_TAG_IMAGE_WIDTH_IFD0);
			TiffField height = jpegMetadata
					.findEXIFValue(ExifTagConstants.EXIF_TAG_IMAGE_HEIGHT_IFD0);
			
			if (width == null || height == null) {
				return null;
			}

			return new Point(width.getIntValue(), height.getIntValue());
		}
		return null;
	}

	/**
	 * Sets image height and width in outputSet. Note that the TiffOutputSet must 
	 * be written to file before these values appear
	 * 
	 * @param outputSet Sanselans EXIF header representation
	 * @param width Width of the image
	 * @param height Height of the image
	 * 
	 * @throws ImageWriteException 
	 * 
	 */
	public static void setImageHeightAndWidth(TiffOutputSet outputSet, int width, int height) 
	throws ImageWriteException {
		setNumberField(outputSet, TiffConstants.EXIF_TAG_IMAGE_WIDTH_IFD0, width);
		setNumberField(outputSet, TiffConstants.EXIF_TAG_IMAGE_HEIGHT_IFD0, height);
	}
	

	
	/**
	 * Gets the sanselan outputSet to be used when updating image
	 * 
	 * @param jpeg
	 *            The file with jpeg
	 * @return The outputset of a new set
	 * @throws IOException
	 * @throws ImageReadException
	 * @throws ImageWriteException
	 */
	public static TiffOutputSet getSanselanOutputSet(File jpeg) throws IOException,
	ImageReadException, ImageWriteException {
		TiffOutputSet outputSet = null;

		JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(jpeg);
		TiffImageMetadata exif = null;
		if (null != metadata) {
			exif = metadata.getExif();

			if (null != exif) {
				// Starting from the existing set keeps the tags already in the file.
				outputSet = exif.getOutputSet();
			}
		}

		if (null == outputSet) {
			// A new set takes the byte order of the existing EXIF header when there is one.
			outputSet = new TiffOutputSet(exif == null ? 73 : exif.contents.header.byteOrder);
		}

		return outputSet;
	}

	/**
	 * Replaces a numberfield in the outputset with the supplied information
	 * 
	 * @param outputSet
	 *            The outputset to replace field with
	 * @param tag
	 *            The metadata tag to replace
	 * @param number
	 *            The contents of the field
	 * @throws ImageWriteException
	 */
	public static void setNumberField(TiffOutputSet outputSet, TagInfo tag, Number number)
	throws ImageWriteException {

		TiffOutputField field = TiffOutputField.create(tag, outputSet.byteOrder, number);

		TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();

		// Removing before adding keeps the tag from appearing twice.
		exifDirectory.removeField(tag.tag);
		exifDirectory.add(field);
	}

	/**
	 * Writes a user comment to Exif header
	 * 
	 * @param jpeg
	 *            Image file
	 * @param userComment
	 *            The comment to write
	 * @throws IOException
	 *             If the userComment could not be written
	 * @throws ImageReadException
	 * @throws ImageWriteException
	 */
	public static void writeUserComment(File jpeg, String userComment) throws IOException, ImageReadException,
	ImageWriteException {
		TiffOutputField field = makeUnicodeString(userComment, TiffConstants.EXIF_TAG_USER_COMMENT);
		// Built from the file's current metadata, so only the user comment changes.
		TiffOutputSet outputSet = getTiffOutputSet(jpeg);
		TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();

		exifDirectory.removeField(TiffConstants.EXIF_TAG_USER_COMMENT);
		exifDirectory.add(field);

		writeExifToFile(jpeg, outputSet);

	}

	/**
	 * Writes the photo location title and time
	 * 
	 * @param jpeg
	 *            Image file
	 * @param position
	 *            The GPS position of the image, if null no position is written
	 * @param title
	 *            The title to write, written to XPTITLE and ImageDescription
	 * @param time
	 *            The time the image was taken
	 * @throws IOException
	 * @throws ImageReadException
	 * @throws ImageWriteException
	 */
	public static void writePositionTitleAndDateTaken(File jpeg, GpsCoordinates position, String title, 
			Calendar time)
	throws IOException, ImageReadException, ImageWriteException {
		// The title goes into two tags: XPTitle in UTF-16LE and ImageDescription in ISO-8859-1.
		// Characters outside Latin-1 become '?' in the description.
		TiffOutputField titleField = makeUnicodeString(title, TiffConstants.EXIF_TAG_XPTITLE);
		TiffOutputField description = makeAsciiString(title, TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
		TiffOutputField dateTimeOriginal = makeAsciiString(exifDateFormatter.format(time.getTime()), 
				TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);

		TiffOutputSet outputSet = getTiffOutputSet(jpeg);
		
		// A null position leaves any existing GPS data as it is. The argument order is longitude,
		// then latitude.
		if (position != null) {
			outputSet.setGPSInDegrees(position.getLongitude(), position.getLatitude());
		}
		
		TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();

		// Each tag is removed before it is added, so the rewritten header holds one copy.
		exifDirectory.removeField(TiffConstants.EXIF_TAG_XPTITLE);
		exifDirectory.add(titleField);
		exifDirectory.removeField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
		exifDirectory.add(description);
		exifDirectory.removeField(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
		exifDirectory.add(dateTimeOriginal);

		writeExifToFile(jpeg, outputSet);
	}

	
	/**
	 * Writes the time the photo was taken
	 * 
	 * @param jpeg
	 *            Image file
	 * @param time
	 *            The time the image was taken
	 * @throws IOException
	 * @throws ImageReadException
	 * @throws ImageWriteException
	 */
	public static void writeDateTaken(File jpeg, Calendar time) 
	throws IOException, ImageReadException, ImageWriteException {
		
		TiffOutputField dateTimeOriginal = makeAsciiString(exifDateFormatter.format(time.getTime()), 
				TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);

		TiffOutputSet outputSet = getTiffOutputSet(jpeg);
		
		TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();

		exifDirectory.removeField(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
		exifDirectory.add(dateTimeOriginal);

		writeExifToFile(jpeg, outputSet);
	}

	/**
	 * Writes the photo location
	 * 
	 * @param jpeg
	 *            Image file
	 * @param position
	 *            The GPS position of the image
	 * @throws IOException
	 * @throws ImageReadException
	 * @throws ImageWriteException
	 */
	public static void writeImagePosition(File jpeg, GpsCoordinates position)
	throws IOException, ImageReadException, ImageWriteException {

		TiffOutputSet outputSet = getTiffOutputSet(jpeg);
		
		outputSet.setGPSInDegrees(position.getLongitude(), position.getLatitude());
		
		writeExifToFile(jpeg, outputSet);
	}
	
	
	private static TiffOutputField makeUnicodeString(String text, TagInfo tag) {
		byte[] value = null;
		try {
			value = text.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// if we use UNICODE for USER_COMMENT we have to add this header
		if (tag.equals(TiffConstants.EXIF_TAG_USER_COMMENT)) {
			// The marker is prepended only for the user comment; XPTitle stays plain UTF-16LE.
			// Worked number: "ab" is 4 bytes, plus the 8-byte marker gives 12.
			byte[] arr = new byte[unicodeMarker.length + value.length];
			System.arraycopy(unicodeMarker, 0, arr, 0, unicodeMarker.length);
			System.arraycopy(value, 0, arr, unicodeMarker.length, value.length);

			value = arr;
		}

		// The count is the byte length, and the type is the tag's first allowed data type.
		return new TiffOutputField(tag, tag.dataTypes[0], value.length, value);
	}

	private static TiffOutputField makeAsciiString(String text, TagInfo tag) {
		byte[] value = null;
		try {
			value = text.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A NUL terminator is appended and included in the count. For example, "abc" is stored as
		// 4 bytes.
		byte[] arr = new byte[value.length + 1];
		System.arraycopy(value, 0, arr, 0, value.length);
		arr[value.length] = 0;

		return new TiffOutputField(tag, tag.dataTypes[0], arr.length, arr);
	}

	private static TiffOutputSet getTiffOutputSet(File jpeg) throws ImageWriteException, IOException,
	ImageReadException {
		TiffOutputSet outputSet = null;

		IImageMetadata metadata = Sanselan.getMetadata(jpeg);
		if (metadata instanceof JpegImageMetadata) {
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;

			TiffImageMetadata exif = jpegMetadata.getExif();

			if (null != exif) {
				outputSet = exif.getOutputSet();
			}
		}

		if (null == outputSet) {
			// With no EXIF in the file, writing starts from an empty set.
			outputSet = new TiffOutputSet();
		}
		return outputSet;
	}

	private static String getStringValue(IImageMetadata metadata, TagInfo tag) {
		JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;

		TiffField field = jpegMetadata.findEXIFValue(tag);
		if (null != field) {
			byte[] data;
			try {
				data = field.getByteArrayValue();

				String value;

				// Check it the data is really unicode
				if (data.length > unicodeMarker.length
						&& Arrays.equals(Arrays.copyOfRange(data, 0, unicodeMarker.length),
								unicodeMarker)) {
					Charset charSet = Charset.forName("UTF-16LE");

					value = new String(Arrays.copyOfRange(data, unicodeMarker.length,
							data.length), charSet).trim();
				} else {
					// read normal ascii
					value = field.getStringValue().trim();
				}

				return value;
			} catch (ImageReadException e) {
				log.error("Could not read taginfo " + tag.toString(), e);
			}
		}
		return null;
	}





	public static void writeExifToFile(File jpeg, TiffOutputSet outputSet) 
	throws IOException, ImageWriteException, ImageReadException {
		ExifRewriter rewriter = new ExifRewriter();

		FileOutputStream out = null;
		File tempFile = null;
		try {
			// The new image is written to a temp file because the source is read while rewriting.
			// If the rewrite fails, the exception leaves before the copy and the original is
			// untouched.
			tempFile = File.createTempFile("temp-" + System.currentTimeMillis(), ".jpeg");

			out = new FileOutputStream(tempFile);
			rewriter.updateExifMetadataLossless(jpeg, out, outputSet);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}

		// The copy overwrites the original file in place.
		copyFile(tempFile, jpeg);

		tempFile.delete();

	}

	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		// Copies in chunks of up to 1024 bytes until end of stream.
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		out.flush();
		out.close();
	}
}
