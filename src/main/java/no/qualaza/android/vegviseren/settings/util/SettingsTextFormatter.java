/*
 * Builds the text shown on the settings pages: labelled image-size choices, and summaries of the
 * road category, traffic type and construction phase filters read from Storage. Each summary
 * method collects the names of the enabled filters, joins them into one string and passes it to
 * finalizeSummaryText. That method turns an empty result into a no-filter message and otherwise
 * adds a prefix. All methods are static and keep no state.
 */
package no.qualaza.android.vegviseren.settings.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.util.Storage;

// Contains utility methods for formatting settings page text.
public class SettingsTextFormatter {

    // Create descriptive names of the image sizes the app can use to save photos.
    public static String[] formatImageSizeAlternativeNames(Context context, String[] imageSizeNames) {
        // The result has the same length as the input, and any entry that no rule below fills
        // stays null; with five names, index 2 is never set. An empty array gives index -1 and
        // throws ArrayIndexOutOfBoundsException.
        String[] imageSizeAlternativeNames = new String[imageSizeNames.length];
        int index = imageSizeAlternativeNames.length - 1;
        imageSizeAlternativeNames[index] = context.getString(R.string.small) + " - " + imageSizeNames[index];
        // This runs after the "small" line, so a single-entry array ends up labelled only "max".
        // Two entries give [max, small], three give [max, medium, small] and four give [max,
        // large, medium, small].
        imageSizeAlternativeNames[0] = context.getString(R.string.max) + " - " + imageSizeNames[0];
        if (imageSizeAlternativeNames.length > 2) {
            imageSizeAlternativeNames[index - 1] = context.getString(R.string.medium) + " - " + imageSizeNames[index - 1];
        }
        if (imageSizeAlternativeNames.length > 3) {
            imageSizeAlternativeNames[1] = context.getString(R.string.large) + " - " + imageSizeNames[1];
        }
        return imageSizeAlternativeNames;
    }

    // Create a readable summary of current road category filter settings.
    // The summary is then displayed in settings.
    public static String formatCategoryFilterSummary(Context context, Storage storage) {
        // Only entries exactly equal to E, R, F, K, P or S can pass the filter below; any other
        // resource entry falls to the default branch and is dropped.
        String[] roadCategoryNames = context.getResources().getStringArray(R.array.roadcategory_array);
        String summaryActiveFilterNames = Arrays.stream(roadCategoryNames)
                .filter(roadCategory -> {
                    switch (roadCategory) {
                        case "E":
                            return storage.getFilterE();
                        case "R":
                            return storage.getFilterR();
                        case "F":
                            return storage.getFilterF();
                        case "K":
                            return storage.getFilterK();
                        case "P":
                            return storage.getFilterP();
                        case "S":
                            return storage.getFilterS();
                        default:
                            return false;
                    }
                })
                .collect(Collectors.joining(", "));

        // Two or more kept codes are joined with ", ", so a length of 1 means exactly one
        // single-letter code is enabled. For example, only K enabled gives "K", which is replaced
        // by the long name from R.string.kv.
        if (summaryActiveFilterNames.length() == 1) {
            summaryActiveFilterNames = findLongCategoryName(context, summaryActiveFilterNames);
        }

        return finalizeSummaryText(context, summaryActiveFilterNames);
    }

    /**
     * Text that matches none of the six codes is returned unchanged.
     */
    private static String findLongCategoryName(Context context, String summaryText) {
        switch (summaryText) {
            case "E":
                summaryText = context.getString(R.string.ev);
                break;
            case "R":
                summaryText = context.getString(R.string.rv);
                break;
            case "F":
                summaryText = context.getString(R.string.fv);
                break;
            case "K":
                summaryText = context.getString(R.string.kv);
                break;
            case "P":
                summaryText = context.getString(R.string.pv);
                break;
            case "S":
                summaryText = context.getString(R.string.sv);
                break;
        }
        return summaryText;
    }

    // Create a readable summary of current traffic type filter settings.
    public static String formatTrafficTypeFilterSummary(Context context, Storage storage) {
        List<String> summaryActiveFilterNames = new ArrayList<>();
        if (storage.getShowCarRoads()) {
            summaryActiveFilterNames.add(context.getString(R.string.car_road));
        }
        if (storage.getShowPedestrianRoads()) {
            summaryActiveFilterNames.add(context.getString(R.string.gs));
        }
        // With both types enabled this gives the car_road text, then " og ", then the gs text;
        // with neither it gives an empty string, which finalizeSummaryText replaces.
        String summaryTrafficTypeText = summaryActiveFilterNames.stream().collect(Collectors.joining(" og "));
        return finalizeSummaryText(context, summaryTrafficTypeText);
    }

    // Create a readable summary of current construction phase filter settings.
    public static String formatPhaseFilterSummary(Context context, Storage storage) {
        List<String> summaryActiveFilterNames = new ArrayList<>();
        if (storage.getShowExistingRoads()) {
            summaryActiveFilterNames.add(context.getString(R.string.existing_phase));
        }
        if (storage.getShowUnderConstructionRoads()) {
            summaryActiveFilterNames.add(context.getString(R.string.under_construction_phase));
        }
        // Joined the same way as the traffic type summary: both phases are joined with " og ", and
        // none gives an empty string.
        String summaryPhaseText = summaryActiveFilterNames.stream().collect(Collectors.joining(" og "));
        return finalizeSummaryText(context, summaryPhaseText);
    }

    // Edit the summary text. Specifically, add a prefix if the summary includes any active filter.
    private static String finalizeSummaryText(Context context, String summaryText) {
        // Every summary method ends here, so the empty-filter wording and the prefix format are
        // set only in this method.
        if (summaryText.isEmpty()) {
            summaryText = context.getString(R.string.empty_filter_summary);
        } else {
            summaryText = context.getString(R.string.selected_filter_summary_prefix) + " " + summaryText;
        }
        return summaryText;
    }
}
