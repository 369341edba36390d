/*
 * Carries the support contacts from a ticket request; a null list leaves SupportActivity's contact
 * list unchanged.
 */
package com.galvanix.accesscontrol.modules.support.model;

import java.util.List;

/**
 * What a ticket request brings besides the tickets stored locally: the support contacts.
 */
public class RequestTicketResponse {
    public List<SupportContact> mContacts;
}
