package services.client

/**
 * Marks a client of one of the back-end services.
 */
interface ServiceClient
