/*
 * Streams a fixed-length piece of an input stream as a request body while counting bytes sent.
 * writeTo wraps the connection's output stream, so each array write is passed on and then reported
 * to the listener with its byte count.
 */
package com.wu.main.tools.haochang.file.upload.upload;

import com.wu.main.tools.haochang.file.upload.OnWriteStreamListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

class McInputStreamEntity extends InputStreamEntity {

    private OnWriteStreamListener uploadProgress;

    public McInputStreamEntity(InputStream instream, long length, OnWriteStreamListener uploadProgress) {
        super(instream, length);
        this.uploadProgress = uploadProgress;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new McOutputStream(outstream));
    }

    private class McOutputStream extends FilterOutputStream {

        public McOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            super.write(buffer, offset, length);
            // The listener is optional; without one, the entity behaves as a plain
            // InputStreamEntity.
            if(uploadProgress != null){
                uploadProgress.onWriteStream(length);
            }
        }
    }

}
