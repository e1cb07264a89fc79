/*
 * Stores the list of timestamped road references as a JSON file in the app's external files
 * directory, using Gson for both reading and writing. Construction also migrates an older
 * Java-serialized file. If that file is readable, it is loaded, deleted and rewritten as JSON,
 * replacing any existing JSON file. Reads never return null, because a missing or unparsable file
 * yields an empty list, and write failures are only logged.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.LinkedList;

import no.qualaza.commons.util.Closeables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoadRefDao {

    private static final String OLD_ROADREFS_FILE = "SavedRefs.dat";
    private static final String ROADREFS_JSON_FILE = "SavedRefs.json";
    private static final Logger log = LoggerFactory.getLogger("RoadRefDao");

    private final File json_file;

    public RoadRefDao(Context context) {
        final File dataFileDirectory = context.getExternalFilesDir(null);
        json_file = new File(dataFileDirectory.getAbsoluteFile() + File.separator + ROADREFS_JSON_FILE);

        // Migration runs on every construction but acts only while the old file can be read, since
        // it is deleted after loading.
        File backwardsCompatibleFile = new File(dataFileDirectory.getAbsoluteFile() + File.separator + OLD_ROADREFS_FILE);
        if (backwardsCompatibleFile.canRead()) {
            LinkedList<TimestampedRoadRef> refs = getPersistedRoadRefsFromOldFile(backwardsCompatibleFile);
            backwardsCompatibleFile.delete();
            // If loading the old file failed, refs is null and Gson writes the text null, which
            // getPersistedRoadRefs later turns into an empty list.
            persistRoadRefs(refs);
        }
    }

    @SuppressWarnings("unchecked")
    public LinkedList<TimestampedRoadRef> getPersistedRoadRefs() {
        LinkedList<TimestampedRoadRef> result = null;

        if (json_file.canRead()) {
            FileInputStream fis = null;
            BufferedReader br = null;
            try {
                String inputLine = null;
                fis = new FileInputStream(json_file);
                br = new BufferedReader(new InputStreamReader(fis, "UTF8"));
                StringBuilder buffer = new StringBuilder();
                // Lines are joined without their line breaks, which does not change the meaning of
                // the JSON. Reading stops when the reader reports no buffered input or reaches end
                // of file.
                while (br.ready() && (inputLine = br.readLine()) != null) {
                    buffer.append(inputLine);
                }
                inputLine = buffer.toString();

                Gson gson = new Gson();

                result = gson.fromJson(inputLine, new TypeToken<LinkedList<TimestampedRoadRef>>() {}.getType());

            } catch (Exception e) {
                log.debug("failed to restore", e);
                result = new LinkedList<>();
            } finally {
                Closeables.tryClose(br);
                Closeables.tryClose(fis);
            }
        }
        // Covers both an unreadable file and a file holding JSON null, so callers always get a
        // list.
        if (result == null) {
            result = new LinkedList<>();
        }

        return result;
    }

    public void clearPersistedRoadRefs() {
        // After deletion, the next read finds no file and returns an empty list.
        json_file.delete();
    }

    public void persistRoadRefs(LinkedList<TimestampedRoadRef> latestRefs) {
        persistRoadRefs(latestRefs, json_file);
    }

    /**
     * Serialises the whole list and overwrites the file, so each call replaces everything stored
     * before.
     */
    private void persistRoadRefs(LinkedList<TimestampedRoadRef> latestRefs, File saveFile) {
        String json;
        Gson gson  = new Gson();
        json = gson.toJson(latestRefs);
        FileOutputStream jsonOutputStream = null;
        try {
            jsonOutputStream = new FileOutputStream(saveFile);
            jsonOutputStream.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            log.debug("failed to persist", e);
        } finally {
            Closeables.tryClose(jsonOutputStream);
        }
    }


    @SuppressWarnings("unchecked")
    private LinkedList<TimestampedRoadRef> getPersistedRoadRefsFromOldFile(File fileToLoadRefsFrom) {
        /* Kept for backwards compatability */
        LinkedList<TimestampedRoadRef> result = null;

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(fileToLoadRefsFrom);
            ois = new ObjectInputStream(fis);
            Object o = ois.readObject();
            // Only a LinkedList is accepted; any other stored object, or a read error, leaves the
            // result null.
            if (o != null && o instanceof LinkedList) {
                result = (LinkedList<TimestampedRoadRef>) o;
            }
        } catch (Exception e) {
            log.debug("failed to restore", e);
        } finally {
            Closeables.tryClose(ois);
            Closeables.tryClose(fis);
        }

        return result;
    }

}
