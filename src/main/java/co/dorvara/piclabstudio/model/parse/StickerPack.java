/*
 * Maps the Parse class "StickerPack", reading its name, lock type, listing image file and Play
 * Store purchase id by key. Keys are case-sensitive, so "playStorePurchaseID" must keep that exact
 * casing to match the stored column.
 */
package co.dorvara.piclabstudio.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("StickerPack")
public class StickerPack extends ParseObject {
    public String getLockType(){
        return getString("lockType");
    }
    
    public String getName(){
        return getString("name");
    }

    public ParseFile getListingImageFile(){
        return getParseFile("listingImageFile");
    }

    public String getPlayStorePurchaseId(){
        return getString("playStorePurchaseID");
    }
}
