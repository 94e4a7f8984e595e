/*
 * A multipart request body that reports sending progress. writeTo wraps the output stream, so
 * every array write is forwarded and then reported to the listener with its length. That covers
 * boundaries and part headers as well as file and text bytes.
 */
package com.wu.main.tools.haochang.file.upload.upload;

import com.wu.main.tools.haochang.file.upload.OnWriteStreamListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

class McMultipartEntity extends MultipartEntity {

    private OnWriteStreamListener uploadProgress;

    public McMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, OnWriteStreamListener uploadProgress) {
        super(mode, boundary, charset);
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
            // Forwarding happens first, so a listener only hears of bytes already handed to the
            // underlying stream; a write that throws reports nothing.
            super.write(buffer, offset, length);
            if(uploadProgress != null){
                uploadProgress.onWriteStream(length);
            }
        }
    }

}
