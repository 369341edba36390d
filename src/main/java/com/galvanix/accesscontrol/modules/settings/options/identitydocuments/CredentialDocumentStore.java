/*
 * Sends a credential's identity fields to the server and then saves a matching document locally.
 * The fields are posted as form data to Contacts/AddPersonIdentifier. The returned Completable is
 * built with flatMapCompletable, so the local save through DocumentManager.store is chained after
 * the POST. That save happens only when the response is non-null and carries no Error. A null
 * response fails with InternalServerException and a server error is passed through, and in both
 * cases no document is built.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import com.galvanix.accesscontrol.lib.exceptions.InternalServerException;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.DocumentContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.Completable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CredentialDocumentStore {

    public static Completable store(CredentialBase credential, String holdingSheet, String photoData) {
        String addPersonIdentifierPath = "Contacts/AddPersonIdentifier";
        String callString = APIHelper.getBaseUrlWithPathString(addPersonIdentifierPath);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("PersonIdentifier",credential.PersonIdentificationNumber);
        parameters.put("VisitorName",credential.FullName);
        parameters.put("VisitorNumber",credential.ContactNumber);
        parameters.put("ReferenceNumber",credential.DocumentNumber);
        parameters.put("PersonIdentifierType",credential.DocumentType);

        // A new random GUID is generated on each call, so retrying the same credential sends a
        // different PhotoGuid each time. PhotoData is added only when non-empty.
        parameters.put("PhotoGuid", UUID.randomUUID().toString());
        if (!StringHelper.isNullOrEmpty(photoData))
            parameters.put("PhotoData",photoData);

        return HttpClientHelper.volleyPOSTFormDataWithObservable(callString,parameters).flatMapCompletable(response->{
            if (response==null) {
                return Completable.error(new InternalServerException("NullResultException"));
            } else {
                if (response.Error==null) {
                    // The saved document is typed TYPE_CREDENTIAL. Optional fields are set only
                    // when present, so empty or null inputs leave the defaults unchanged.
                    DocumentContract document = new DocumentContract();
                    document.realmSet$Type(DocumentManager.TYPE_CREDENTIAL);
                    document.realmSet$DocumentType(credential.DocumentType);
                    // The holding sheet becomes the document text, which DocumentsAdapter later
                    // parses back into a credential.
                    if (!StringHelper.isNullOrEmpty(holdingSheet))
                        document.realmSet$Document(holdingSheet);
                    if (credential.ValidFrom!=null)
                        document.realmSet$ValidFrom(credential.ValidFrom);
                    if (credential.ValidTo!=null)
                        document.realmSet$ValidTo(credential.ValidTo);
                    if (!StringHelper.isNullOrEmpty(photoData))
                        document.realmSet$ImageBase64(photoData);
                    // The ID prefers DocumentNumber and falls back to PersonIdentificationNumber.
                    // If both are empty, no ID is set.
                    if (!StringHelper.isNullOrEmpty(credential.DocumentNumber))
                        document.realmSet$ID(credential.DocumentNumber);
                    else if (!StringHelper.isNullOrEmpty(credential.PersonIdentificationNumber))
                        document.realmSet$ID(credential.PersonIdentificationNumber);

                    return DocumentManager.store(document);
                } else {
                    // The server-reported throwable becomes the Completable's error, so
                    // subscribers see it directly.
                    return Completable.error(response.Error);
                }
            }
        });
    }
}
