/*
 * Maps the Parse class "Artwork", reading its filePDF and filePng file columns by key; these keys
 * must match the stored column names exactly, including case.
 */
package co.dorvara.piclabstudio.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("Artwork")
public class Artwork extends ParseObject {
    public ParseFile getFilePdf() {
        return getParseFile("filePDF");
    }

    public ParseFile getFilePng() {
        return getParseFile("filePng");
    }
}
