/*
 * Lets a JSON reader treat the pending object member name as a value. For a JsonTreeReader it
 * requires a NAME token, takes the next entry from the iterator returned by g() and adds the
 * entry's value and then its key, wrapped as a JsonPrimitive, to a. Any other reader keeps its
 * current token state in i and has it remapped.
 */
package com.google.b.d;

import com.google.b.JsonPrimitive;
import com.google.b.b.JsonReaderInternalAccess;
import com.google.b.b.a.JsonTreeReader;

import java.util.Iterator;
import java.util.Map;

final class b_2 extends JsonReaderInternalAccess {
    @Override
    public final void promoteNameToValue(JsonReader reader) {
        int token;
        if (reader instanceof JsonTreeReader) {
            JsonTreeReader treeReared = (JsonTreeReader) reader;
            treeReared.expect(JsonToken.NAME);
            Map.Entry entry = (Map.Entry) ((Iterator) treeReared.g()).next();
            treeReared.a.add(entry.getValue());
            treeReared.a.add(new JsonPrimitive((String) entry.getKey()));
            return;
        } else {
            token = reader.i;
            if (token == 0) {
                token = JsonReader.access$2400(reader);
            }
        }

        // The peeked token is mapped 13 to 9, 12 to 8 and 14 to 10. Any other token throws, and
        // the message carries the reader's line, column and path.
        if (token == 13) {
            reader.i = 9;
        } else if (token == 12) {
            reader.i = 8;
        } else if (token == 14) {
            reader.i = 10;
        } else {
            throw new IllegalStateException("Expected a name but was "
                    + reader.f() + "  at line " + JsonReader.access$2500(reader) + " column "
                    + reader.t() + " path " + reader.p());
        }
    }
}
