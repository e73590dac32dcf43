/*
 * Immutable wrapper holding one VariantHolder response, with nothing added.
 */
package app.storage2;

import app.net.VariantHolder;

public final class ResponseWrapper {
    public final VariantHolder response;

    public ResponseWrapper(VariantHolder response) {
        this.response = response;
    }
}
