/*
 * Downloads a document with a GET to the document's URL, streams the body into a file named by the
 * caller inside the given directory, and returns that file. The response is accepted only when its
 * Content-Type contains "pdf". Otherwise the base class treats it as a failure and handleResponse
 * never runs. No receiver is registered, so callers learn the result only from the return value or
 * the exception.
 */
package com.evvaria.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evvaria.domain.Document;
import com.evvaria.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public class DownloadDocumentRequest extends BaseNetworkRequest<File> {

    private final Document mDocument;
    private final File mDir;
    private final String mFilename;

    public DownloadDocumentRequest(@NonNull final Document document, @NonNull final File dir, @NonNull final String filename) {
        super(File.class, document.getUrl(), null);
        mDocument = document;
        mDir = dir;
        mFilename = filename;
    }


    @Override
    protected boolean checkResponse(@NonNull final Response response) throws Exception {
        String contentType = response.header("Content-Type");
        // A missing or empty header fails. Any type containing "pdf", such as "application/pdf",
        // passes.
        return !TextUtils.isEmpty(contentType) && contentType.contains("pdf");
    }

    @Override
    protected TypeMethod getMethod() {
        return TypeMethod.GET;
    }

    @Override
    protected File handleResponse(@NonNull final ResponseBody responseBody) throws Exception {
        InputStream input = null;
        OutputStream output = null;
        File file;
        try {
            input = new BufferedInputStream(responseBody.byteStream(), 8192);
            // The path is joined by string concatenation. FileOutputStream truncates an existing
            // file of the same name.
            String path = mDir + File.separator + mFilename;
            output = new FileOutputStream(path);

            // Copies in 1 KB chunks from an 8 KB buffered stream until read returns -1 at end of
            // body.
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1)
                output.write(data, 0, count);

            output.flush();

            file = new File(path);
        } catch (Exception ex) {
            LOG.toLog(ex);
            throw ex;
        } finally {
            // Output is closed first, then input, then the body. These run even when the copy
            // fails, after the exception has been logged and rethrown.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
            Utils.closeQuietly(responseBody);
        }
        return file;
    }
}
