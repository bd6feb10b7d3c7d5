/*
 * Part of the chat server stand-in (ChatServerStub): a MINA filter in front of Vysper's XML decoder
 * that writes each numeric character reference of the incoming stream (&#21512; &#x5408;) as the
 * character itself in UTF-8, as an XML parser reads it. Vysper 0.7 decodes these references with a
 * greedy pattern, so two adjacent ones (the app's serializer writes every Chinese character as one)
 * fail and close the stream. References to the markup characters become their named entities
 * (&lt; &amp; &gt; &quot; &apos;), which Vysper reads. A reference cut by a read boundary waits for
 * the next read.
 * It also hands the streams on to the decoder one at a time: Vysper 0.7 decodes every session with one
 * shared UTF-8 CharsetDecoder (CharsetUtil.UTF8_DECODER), which is not thread-safe, so two streams read
 * at the same moment garbled each other (a lost stanza, a dropped stream).
 */
package server;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;

import java.io.ByteArrayOutputStream;

public class NumericReferenceFilter extends IoFilterAdapter {

    private static final String PENDING = NumericReferenceFilter.class.getName() + ".pending";
    // longest reference: &#x10FFFF; or &#1114111;
    private static final int LONGEST = 10;
    // held while Vysper's decoder reads (its CharsetDecoder is shared by all sessions)
    private static final Object DECODING = new Object();

    @Override
    public void messageReceived(NextFilter nextFilter, IoSession session, Object message) throws Exception {
        if (!(message instanceof IoBuffer)) {
            nextFilter.messageReceived(session, message);
            return;
        }
        IoBuffer in = (IoBuffer) message;
        byte[] pending = (byte[]) session.removeAttribute(PENDING);
        int size = pending == null ? 0 : pending.length;
        byte[] data = new byte[size + in.remaining()];
        if (pending != null) {
            System.arraycopy(pending, 0, data, 0, size);
        }
        in.get(data, size, in.remaining());
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        int i = 0;
        while (i < data.length) {
            if (data[i] != '&') {
                out.write(data[i++]);
                continue;
            }
            int end = i + 1;
            while (end < data.length && end - i <= LONGEST && data[end] != ';' && data[end] != '<' && data[end] != '&') {
                end++;
            }
            if (end >= data.length && end - i <= LONGEST) {
                break;
            }
            String ref = end < data.length && data[end] == ';' ? new String(data, i + 1, end - i - 1, "US-ASCII") : "";
            int code = -1;
            try {
                if (ref.startsWith("#x") || ref.startsWith("#X")) {
                    code = Integer.parseInt(ref.substring(2), 16);
                } else if (ref.startsWith("#")) {
                    code = Integer.parseInt(ref.substring(1));
                }
            } catch (NumberFormatException e) {
                code = -1;
            }
            if (code < 0 || !Character.isValidCodePoint(code)) {
                out.write(data[i++]);
                continue;
            }
            String text;
            switch (code) {
                case '<': text = "&lt;"; break;
                case '&': text = "&amp;"; break;
                case '>': text = "&gt;"; break;
                case '"': text = "&quot;"; break;
                case '\'': text = "&apos;"; break;
                default: text = new String(Character.toChars(code));
            }
            byte[] bytes = text.getBytes("UTF-8");
            out.write(bytes, 0, bytes.length);
            i = end + 1;
        }
        if (i < data.length) {
            byte[] rest = new byte[data.length - i];
            System.arraycopy(data, i, rest, 0, rest.length);
            session.setAttribute(PENDING, rest);
        }
        synchronized (DECODING) {
            nextFilter.messageReceived(session, IoBuffer.wrap(out.toByteArray()));
        }
    }
}
