/*
 * Carries the outcome of one document load to observers. DocumentsViewModel fills exactly one
 * side: the list with a null exception on success, or a null list with the exception on failure.
 * Readers should check getException before using the list.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import com.galvanix.openitemsdk.helpers.communication.DocumentContract;

import java.util.List;

/**
 * One load of the documents: the list, or what went wrong.
 */
public class DocumentsResult {
    private final List<DocumentContract> documents;
    private final Throwable exception;

    public DocumentsResult(List<DocumentContract> documents, Throwable exception) {
        this.documents = documents;
        this.exception = exception;
    }

    public List<DocumentContract> getDocuments() {
        return documents;
    }

    public Throwable getException() {
        return exception;
    }
}
