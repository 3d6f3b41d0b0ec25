/*
 * Subclasses consume a stream in readJsonStream and then return the built model from getData.
 * findArray moves a Gson JsonReader forward to a named array so a subclass can start reading items
 * there.
 */
package com.talredex.Straxis.Common.Parser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JSON feed with a streaming reader into a model of type T.
 */
public abstract class BaseJSONReader<T> {

	public abstract void readJsonStream(InputStream in) throws Exception;

	public abstract T getData();

	/**
	 * Walks down through objects until it reads the member called name whose value is an array,
	 * and leaves the reader just before that array's beginArray(). Other values are skipped.
	 *
	 * @return true when the array was found, false at the end of the document
	 */
	protected boolean findArray(JsonReader reader, String name) throws IOException {
		while (true) {
			JsonToken token = reader.peek();
			switch (token) {
				case BEGIN_OBJECT:
					reader.beginObject();
					break;
				case END_OBJECT:
					reader.endObject();
					break;
				case NAME:
					String member = reader.nextName();
					JsonToken value = reader.peek();
					// A member with the right name but a non-array value does not match; it is
					// skipped and the search goes on.
					if (member.equals(name) && value == JsonToken.BEGIN_ARRAY) {
						return true;
					}
					// An object value is not skipped, so the next turn of the loop enters it. For
					// example, {"a":{"items":[]}} still finds "items" inside "a".
					if (value != JsonToken.BEGIN_OBJECT) {
						reader.skipValue();
					}
					break;
				case END_DOCUMENT:
					return false;
				// Arrays under other names, and bare values, are skipped whole, so the search
				// never looks inside an array.
				default:
					reader.skipValue();
					break;
			}
		}
	}
}
