/*
 * Gson target mapping the DOCUMENTS array to Document objects; the list stays null if the key is
 * missing.
 */
package com.evvaria.domain.response;

import com.google.gson.annotations.SerializedName;
import com.evvaria.domain.Document;

import java.util.List;

public class ResponseDocuments {
    @SerializedName("DOCUMENTS")
    private List<Document> mDocuments;

    public List<Document> getDocuments() {
        return mDocuments;
    }
}
