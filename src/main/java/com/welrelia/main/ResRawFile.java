/*
 * Finds a raw resource by name in the app's resources. It returns the package file path together
 * with the resource's byte offset and length inside that file, or null when no raw resource has
 * that name.
 */
package com.welrelia.main;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class ResRawFile {
    private String rawFolder;
    private long fileOffset;
    private long fileLength;    
    
    String getRawFolder() {
        return this.rawFolder;
    }
    
    long getFileOffset() {
        return this.fileOffset;
    }
    
    long getFileLength() {
        return this.fileLength;
    }
    
    public static ResRawFile fileWithRawID(Context context, String rawFileDeletedExtend) {
        ResRawFile noteFile;
        
        int rawId = context.getResources().getIdentifier(rawFileDeletedExtend, "raw", context.getPackageName());
        if (rawId == 0) {
            noteFile = null;
        } else {
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(rawId);
            // Offset and length are read before the descriptor is closed; they stay valid as
            // positions within the package file at rawFolder.
            long fileAoffset = fd.getStartOffset();
            long fileAlength = fd.getLength();

            try {
                fd.getParcelFileDescriptor().close();
            } catch (IOException e) {
                Log.d("", "Close error.");
            }

            noteFile = new ResRawFile();
            noteFile.rawFolder = context.getPackageResourcePath();
            noteFile.fileOffset = fileAoffset;
            noteFile.fileLength = fileAlength;
        }      
        
        return noteFile;
    }
}
