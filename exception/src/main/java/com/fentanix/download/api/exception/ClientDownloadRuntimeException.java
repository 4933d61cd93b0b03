/*
 * Unchecked exception whose message is built on demand from a ClientDownloadExceptionCode and its
 * arguments, so the text is rendered in the JVM default locale at the moment getMessage or
 * toString is called. Constructors store the code and normalize the arguments, and toString joins
 * the class name, the code key and the message.
 */
package com.fentanix.download.api.exception;

import java.util.Locale;

public class ClientDownloadRuntimeException extends RuntimeException
{
   private static final long serialVersionUID = -5204568442087136672L;
   private ClientDownloadExceptionCode exceptionCode;
   private Object[] codeArgs;
   
   public ClientDownloadRuntimeException()
   {
      super();
   }

   public ClientDownloadRuntimeException(ClientDownloadExceptionCode code, Object[] codeArgs)
   {
      this.exceptionCode = code;
      // A null array becomes empty, so the code's formatter gets an empty argument list instead of
      // null.
      this.codeArgs = (codeArgs == null) ? new Object[0] : codeArgs;
   }
   
   public ClientDownloadRuntimeException(ClientDownloadExceptionCode code)
   {
      this.exceptionCode = code;
      this.codeArgs = new Object[0];
   }
   
   public ClientDownloadRuntimeException(ClientDownloadExceptionCode code, Object codeArg0)
   {
      this.exceptionCode = code;
      // A null single argument is shown as the text "(null)" in place of {0}.
      this.codeArgs = (codeArg0 == null) ? new Object[]{"(null)"} : new Object[]{codeArg0};
   }

   public ClientDownloadRuntimeException(Throwable cause, ClientDownloadExceptionCode code, Object[] codeArgs)
   {
      // The only constructor that records a cause.
      super(cause);
      this.exceptionCode = code;
      this.codeArgs = (codeArgs == null) ? (new Object[0]) : codeArgs;
   }
   
   @Override
   public String getMessage()
   {
      return getMessageHelper(Locale.getDefault());
        
   }
   
   @Override
   public String getLocalizedMessage()
   {
      return getMessageHelper(Locale.getDefault());
   }

   public ClientDownloadExceptionCode getExceptionCode()
   {
      return this.exceptionCode;
   }

   /**
    * With no code, as after the no-argument constructor, the message is an empty string rather
    * than null.
    */
   private String getMessageHelper(Locale le)
   {
      StringBuffer buf = new StringBuffer();

      if (this.exceptionCode != null)
         buf.append(this.exceptionCode.toString(le, this.codeArgs));

      return buf.toString();
   }
   
   @Override
   public String toString()
   {
      StringBuffer buffer = new StringBuffer(256);
      String source = getClass().getName();
      ClientDownloadExceptionCode exceptionCode = getExceptionCode();
      String code = (exceptionCode == null) ? null : exceptionCode.getKey();
      String description = getLocalizedMessage();
      toString(buffer, source, code, description);
      return buffer.toString();
   }

   /**
    * Joins the non-blank parts with ": ". For example, with no message text this gives
    * "com.fentanix.download.api.exception.ClientDownloadRuntimeException:
    * CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND".
    */
   private static void toString(StringBuffer buffer, String source, String code, String description) {
      int start = buffer.length();
      appendSummary(buffer, start, source);
      appendSummary(buffer, start, code);
      appendSummary(buffer, start, description);
   }

   private static void appendSummary(StringBuffer buffer, int start, String value) 
   {
      // Null or whitespace-only parts are skipped, and kept parts are trimmed.
      if ((value == null) || ((value = value.trim()).length() <= 0)) {
         return;
      }
      // Comparing with start rather than zero means a buffer that already holds text gets no
      // leading separator before the first part.
      if (buffer.length() > start) {
         buffer.append(": ");
      }
      buffer.append(value);
   }
}
