// Stand-in for com.lantedex.utils.pb.google.MessageNano of the UMT ad SDK core, missing from the first commit: the protobuf-nano message base; this stand-in serialises messages with Java serialisation.
package com.lantedex.utils.pb.google;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class MessageNano implements Serializable {
    public static byte[] toByteArray(MessageNano message) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T extends MessageNano> T parse(byte[] data, Class<T> type) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return type.cast(in.readObject());
        } catch (Exception e) {
            throw new IllegalArgumentException("not a " + type.getSimpleName(), e);
        }
    }
}
