package common.vsin.managers.opeapi;

/**
 * Where an ImageUploadTask sends its requests, and the largest side of the images it uploads.
 */
public final class UploadConfig {
    /**
     * All fields are final and set only by the constructor, so a config never changes once built.
     */
    public final String uploadUrl;
    public final String sessionUrl;
    public final String resultUrl;
    public final int imageSize;

    public UploadConfig(String uploadUrl, String sessionUrl, String resultUrl, int imageSize) {
        this.uploadUrl = uploadUrl;
        this.sessionUrl = sessionUrl;
        this.resultUrl = resultUrl;
        this.imageSize = imageSize;
    }
}
