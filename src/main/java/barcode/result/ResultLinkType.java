package barcode.result;

/**
 * How the ZXing screen treats a scanned link; NONE is the only mode the app uses.
 */
public enum ResultLinkType {
    NONE
}
