/*
 * Download outcomes paired with their HTTP status codes, with Unknown carrying 0.
 */
package no.qualaza.foglight.data;

public enum DownloadStatus {
	OK(200), 
	NotFound(404), 
	NotModified(304), 
	Unknown(0);

	private final int status;

    private DownloadStatus(int status) {
        this.status = status;
    }

	public int getStatus() {
		return status;
	}
}
