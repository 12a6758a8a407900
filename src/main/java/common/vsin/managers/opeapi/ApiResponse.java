package common.vsin.managers.opeapi;

import java.util.ArrayList;

import common.vsin.entity.ImageForEffect;

/**
 * What one ImageUploadTask run sends: the images and the options of the result screen's settings.
 */
public final class ApiResponse {
    public final ArrayList<ImageForEffect> sourceImages;
    public final int forWeb;
    public final String text;
    public final boolean mainOption;
    public final boolean alternativeMode;

    /**
     * The list is kept as given, not copied; ImageUploadTask indexes it while the task runs.
     */
    public ApiResponse(ArrayList<ImageForEffect> sourceImages, int forWeb, String text, boolean mainOption, boolean alternativeMode) {
        this.sourceImages = sourceImages;
        this.forWeb = forWeb;
        this.text = text;
        this.mainOption = mainOption;
        this.alternativeMode = alternativeMode;
    }
}
