/*
 * Checks how ClientDownloadExceptionCode is looked up by constant name and how
 * ClientDownloadRuntimeException builds its message and toString. It also covers the fallbacks for
 * an unknown name, a locale without a bundle, a null argument and a missing code.
 */
package com.fentanix.download.api.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.Test;

public class ClientDownloadRuntimeExceptionTest
{
    /**
     * The key is the constant's own name.
     */
    private static final String MISSING_COMPONENT = "CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR";

    @Test
    public void codeLookedUpByKeyGivesItsMessageAndSummary()
    {
        ClientDownloadExceptionCode code = ClientDownloadExceptionCode.getClientDownloadExceptionCode(MISSING_COMPONENT);
        assertSame(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR, code);
        assertEquals("FNRDS0009", code.getId());

        // The argument fills the message's placeholder, which gives the text below.
        ClientDownloadRuntimeException e = new ClientDownloadRuntimeException(code, "lib/a.jar");
        String message = "An exception was thrown when attempting to download a Feature component: lib/a.jar";
        assertEquals(message, e.getMessage());
        // toString joins the class name, the code's name and the message with ": ".
        assertEquals(ClientDownloadRuntimeException.class.getName() + ": " + MISSING_COMPONENT + ": " + message,
            e.toString());
    }

    @Test
    public void fallbacksForUnknownKeysMissingBundlesAndMissingCodes()
    {
        // An unknown name gives null instead of an exception.
        assertNull(ClientDownloadExceptionCode.getClientDownloadExceptionCode("NO_SUCH_CODE"));
        // no bundle for French: the English text, formatted the English way
        assertEquals("An exception was thrown when attempting to download a Feature component: 1,234",
            ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR.toString(Locale.FRENCH,
                new Object[] { 1234 }));
        // The cast makes null a single argument, which prints as "(null)".
        assertEquals("An exception was thrown when attempting to download a Feature component: (null)",
            new ClientDownloadRuntimeException(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR,
                (Object) null).getMessage());

        // With no code the message is empty and toString is the class name alone, without ": ".
        ClientDownloadRuntimeException noCode = new ClientDownloadRuntimeException();
        assertEquals("", noCode.getMessage());
        assertEquals(ClientDownloadRuntimeException.class.getName(), noCode.toString());
    }
}
