/*
 * Carries one download outcome: its code plus either a progress percentage or a file name,
 * depending on which constructor built it. Fields that are not set keep 0 or null.
 */
package common.vsin.managers.files;

public final class FileResult {
    public int progress = 0;
    public String fileName = null;
    public FileResultCode type;

    public FileResult(FileResultCode fileResultCode) {
        this.type = fileResultCode;
    }

    public FileResult(FileResultCode fileResultCode, int i) {
        this.type = fileResultCode;
        this.progress = i;
    }

    public FileResult(FileResultCode fileResultCode, String str) {
        this.type = fileResultCode;
        this.fileName = str;
    }
}
