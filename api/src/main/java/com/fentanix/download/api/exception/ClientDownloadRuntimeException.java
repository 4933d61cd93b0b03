package com.fentanix.download.api.exception;

import java.util.Locale;

public class ClientDownloadRuntimeException extends RuntimeException
{
    /**
     * Fixed so that serialized forms stay compatible; changing it breaks reading instances written
     * before the change.
     */
    private static final long serialVersionUID = -5204568442087136672L;
    
    private ClientDownloadExceptionCode exceptionCode;
    private Object[] codeArgs;

    /**
     * CTOR Creates an exception without an exception code.
     */
    public ClientDownloadRuntimeException()
    {
    }

    /**
     * CTOR Version of the constructor with parms included. Creates a new
     * ClientDownloadRuntimeException using all the specified attributes.
     * 
     * @param code The exception code for this exception.
     * @param codeArgs The arguments for the exception code--used when creating the text for the
     *                 Exception code.
     */
    public ClientDownloadRuntimeException(ClientDownloadExceptionCode code, Object[] codeArgs)
    {
        exceptionCode = code;
        // A null array becomes empty, so formatting never receives null arguments.
        this.codeArgs = (codeArgs == null) ? new Object[0] : codeArgs;
    }

    /**
     * CTOR Creates an exception with the specified exception code and no arguments.
     */
    public ClientDownloadRuntimeException(ClientDownloadExceptionCode code)
    {
        exceptionCode = code;
        codeArgs = new Object[0];
    }

    /**
     * CTOR Creates an exception with the specified exception code and a single argument; a null
     * argument is shown as "(null)".
     */
    public ClientDownloadRuntimeException(ClientDownloadExceptionCode code, Object codeArg0)
    {
        exceptionCode = code;
        // Passing an Object[] selects the array constructor, not this one. A lone null is shown as
        // "(null)" in its placeholder.
        codeArgs = (codeArg0 == null) ? new Object[] { "(null)" } : new Object[] { codeArg0 };
    }

    /**
     * CTOR Version of the constructor with parms included. Constructs a new exception with the
     * specified cause, exception code and arguments.
     * 
     * @param cause The underlying cause of the exception.
     * @param code The exception code for this exception.
     * @param codeArgs The arguments for the exception code--used when creating the text for the
     *                 Exception code.
     */
    public ClientDownloadRuntimeException(Throwable cause, ClientDownloadExceptionCode code,
        Object[] codeArgs)
    {
        // super(cause) sets the detail message from the cause, but getMessage is overridden, so
        // that text is never returned.
        super(cause);
        exceptionCode = code;
        this.codeArgs = (codeArgs == null) ? new Object[0] : codeArgs;
    }

    /**
     * Returns the message of this exception, formatted with the default locale.
     * 
     * @return String The formatted message.
     */
    public String getMessage()
    {
        // Returns an empty string, not null, when no code was given.
        return getMessageHelper(Locale.getDefault());
    }

    /**
     * Returns the message of this exception, formatted with the default locale.
     * 
     * @return String The string to be displayed to the user.
     */
    public String getLocalizedMessage()
    {
        return getMessageHelper(Locale.getDefault());
    }

    /**
     * Returns the exception code of this exception.
     * 
     * @return ClientDownloadExceptionCode The exception code, or null if none was given.
     */
    public ClientDownloadExceptionCode getExceptionCode()
    {
        return exceptionCode;
    }

    /**
     * The locale only affects the lookup and formatting done by the code object.
     */
    private String getMessageHelper(Locale le)
    {
        StringBuffer buf = new StringBuffer();
        if (exceptionCode != null)
        {
            buf.append(exceptionCode.toString(le, codeArgs));
        }
        return buf.toString();
    }

    /** Returns a textual description of this exception. */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(256);
        // The runtime class name is used, so subclasses show their own name.
        String source = getClass().getName();
        
        ClientDownloadExceptionCode exceptionCode = getExceptionCode();
        String code = (exceptionCode == null) ? null : exceptionCode.getKey();
        String description = getLocalizedMessage();
        toString(buffer, source, code, description);

        return buffer.toString();
    }

    private static void toString(StringBuffer buffer, String source, String code, String description)
    {
        // Remembering the start offset lets ": " go only between parts added here. For example:
        // "...ClientDownloadRuntimeException: CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND: The
        // package specified cannot be found."
        int start = buffer.length();
        appendSummary(buffer, start, source);
        appendSummary(buffer, start, code);
        appendSummary(buffer, start, description);
    }

    private static void appendSummary(StringBuffer buffer, int start, String value)
    {
        if (value != null)
        {
            // Null, empty or whitespace-only values are skipped without a separator, so an
            // exception with no code prints only the class name.
            value = value.trim();
            if (value.length() > 0)
            {
                if (buffer.length() > start)
                    buffer.append(": ");
                buffer.append(value);
            }
        }
    }
}
