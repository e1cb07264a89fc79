/*
 * Callback that takes one downloaded area result and may throw IOException.
 */
package no.qualaza.foglight.net;

import java.io.IOException;

import no.qualaza.foglight.data.AreaMetaData;

public interface ContentReceiver {

    public void receive(AreaMetaData result) throws IOException;

}
