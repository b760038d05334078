/*
 * Declares a writer that records ints, longs, objects and booleans against a FieldDescriptor. Each
 * method returns a ValueWriter, so calls can be chained, and any of them may throw IOException.
 */
package app.descriptor;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ValueWriter {

    @NonNull
    ValueWriter writeInt(@NonNull FieldDescriptor fieldDescriptor,
                         int value) throws IOException;

    @NonNull
    ValueWriter writeLong(@NonNull FieldDescriptor fieldDescriptor,
                          long value) throws IOException;

    @NonNull
    ValueWriter writeObject(@NonNull final FieldDescriptor fieldDescriptor,
                            @NonNull final Object value) throws IOException;

    @NonNull
    ValueWriter writeBoolean(@NonNull final FieldDescriptor fieldDescriptor,
                             final boolean value) throws IOException;
}
