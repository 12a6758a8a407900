package common.vsin.status.holder;

/**
 * Where the user is in the flow, or what went wrong; sent between screens as the Serializable
 * extra "res".
 */
public enum ErrorCode {
    BEGIN,
    CHOOSE_PHOTO,
    IN_GALLERY_MODE,
    IN_CAMERA_MODE,
    ON_RESULTING_SCREEN,
    ON_CARICATURE_AD_SCREEN,
    ERROR_IN_OPEAPI,
    /**
     * A_ResultScreen sets this when the effect or its images are missing.
     */
    ERROR_IN_EFFECT,
    GOTO_CARICATURE_GROUP
}
