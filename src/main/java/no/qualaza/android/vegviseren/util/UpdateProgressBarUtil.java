/*
 * Drives a download progress bar and the action bar subtitle from the number of items still queued
 * in the service. Each call to updateProgressBar polls the queue; while it is non-empty the bar
 * shows how many items are done out of the largest queue size seen since the last reset, and when
 * the queue is empty the peak is cleared, the bar hidden and the subtitle removed. The peak is a
 * static field, so every instance shares it and a new instance picks up the progress of an earlier
 * one. Any failure in the service call hides the bar.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import java.util.Locale;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.service.IVegviserenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateProgressBarUtil {

    private static final Logger log = LoggerFactory.getLogger("UpdateProgressBarUtil");

    private final Context context;
    private final IVegviserenService service;
    private final ActionBar actionBar;
    private final ProgressBar progressBar;
    /**
     * Shared by all instances; it only grows while the queue is non-empty and drops back to 0 when
     * the queue is found empty.
     */
    private static int maxNoOfItemsInQueue = 0;

    public UpdateProgressBarUtil(Context context, IVegviserenService service, ActionBar actionBar,
            ProgressBar progressBar) {
        this.context = context;
        this.service = service;
        this.actionBar = actionBar;
        this.progressBar = progressBar;
    }

    public void setMaxNoOfItemsInQueue(int maxNoOfItemsInQueue) {
        UpdateProgressBarUtil.maxNoOfItemsInQueue = maxNoOfItemsInQueue;
    }

    public int getMaxNoOfItemsInQueue() {
        return maxNoOfItemsInQueue;
    }

    /**
     * Updates progress bar if the service is downloading data. Also adds information to the subtitle in the action bar.
     * The progress bar displays current download status relative to max number of items that has been added
     * to queue through cycle of downloads.
     */
    public void updateProgressBar() {
        if (service != null) {
            try {
                int itemsInQueue = service.getItemsInQueue();
                if (itemsInQueue > 0) {
                    updateForQueue(itemsInQueue);
                } else {
                    // Queue is empty, reset progressbar
                    log.debug("Queue is empty!");
                    resetProgressBar();
                }
            } catch (NullPointerException | RemoteException e) {
                log.error("Error updating progress bar", e);
                setVisibility(false);
            }
        } else {
            setVisibility(false);
        }
    }

    /**
     * Progress is the peak minus what is left: with a peak of 250 and 150 items queued, 100 are
     * counted as done and the bar shows 100 of 250.
     */
    private void updateForQueue(int itemsInQueue) {
        // If there is a increase, set as max
        if (itemsInQueue > maxNoOfItemsInQueue) {
            maxNoOfItemsInQueue = itemsInQueue;
            log.info("{} items in download queue", itemsInQueue);
        }

        int currentItems = maxNoOfItemsInQueue - itemsInQueue;
        String logMsg = "Downloaded {} of {} items in download queue";
        // Logs at info level only on multiples of 100, including 0 at the start of a new peak, to
        // keep the log short.
        if (currentItems % 100 == 0) {
            log.info(logMsg, currentItems, maxNoOfItemsInQueue);
        } else {
            log.debug(logMsg, currentItems, maxNoOfItemsInQueue);
        }
        progressBar.setMax(maxNoOfItemsInQueue);
        progressBar.setProgress(currentItems);
        if (progressBar instanceof TextProgressBar) {
            ((TextProgressBar) progressBar).setText(
                    String.format(Locale.getDefault(), "%d / %d", currentItems, maxNoOfItemsInQueue));
        }
        // A queue of 20 or fewer does not make a hidden bar appear, but once visible the bar keeps
        // updating until the queue empties; the subtitle shows items remaining, not items done.
        if (itemsInQueue > 20 || progressBar.getVisibility() == View.VISIBLE) {
            setVisibility(true);
            // Update action bar subtitle
            ActionBarUtil.setSubtitle(actionBar, context.getString(R.string.downloading_items, itemsInQueue));
        }
    }

    private void resetProgressBar() {
        maxNoOfItemsInQueue = 0;
        setVisibility(false);
        ActionBarUtil.removeSubtitle(actionBar);
    }

    private void setVisibility(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the views
            // around it.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

}
