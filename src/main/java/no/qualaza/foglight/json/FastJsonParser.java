/*
 * Wraps a Jackson parser over a JSON string and tracks the nesting depth by counting start and end
 * tokens in next. Each read method checks or consumes the current token and then advances. Callers
 * therefore call next() once to reach the first token, and after every read the parser sits on the
 * following token. skipValue uses the depth count to jump over a whole nested value.
 */
package no.qualaza.foglight.json;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * \brief A simple wrapper around a jackson json parser
 *
 */
public class FastJsonParser {
	private final JsonParser jp;
	/**
	 * Number of open arrays and objects. Only next() updates it, so every advance must go through
	 * next() to keep it accurate.
	 */
	private int depth;
	
	public FastJsonParser(final String arg) throws IOException {
		jp = new JsonFactory().createJsonParser(arg);
	}
	
	public JsonToken token() {
		return jp.getCurrentToken();
	}
	
	public JsonToken next() throws IOException {
		JsonToken token = jp.nextToken();
		if (token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT) {
			depth++;
		} else if (token == JsonToken.END_ARRAY || token == JsonToken.END_OBJECT) {
			depth--;
		}
		return token;
	}
	
	public int getDepth() {
		return depth;
	}

	/**
	 * Checks the current token, not the next one, then steps past it; on [1] it returns
	 * VALUE_NUMBER_INT.
	 */
	public JsonToken readStartArray() throws IOException {
		JsonToken token = token();
		if (token != JsonToken.START_ARRAY) {
			throw new IOException("Expected START_ARRAY, found " + token);
		}
		return next();
	}
	
	public JsonToken readEndArray() throws IOException {
		JsonToken token = token();
		if (token != JsonToken.END_ARRAY) {
			throw new IOException("Expected END_ARRAY, found " + token);
		}
		return next();
	}
	
	public JsonToken readStartObject() throws IOException {
		JsonToken token = token();
		if (token != JsonToken.START_OBJECT) {
			throw new IOException("Expected START_OBJECT, found " + token);
		}
		return next();
	}
	
	public JsonToken readEndObject() throws IOException {
		JsonToken token = token();
		if (token != JsonToken.END_OBJECT) {
			throw new IOException("Expected END_OBJECT, found " + token);
		}
		return next();
	}
	
	public int readInt() throws IOException {
		int value = jp.getIntValue();
		next();
		return value;
	}

	public String readString() throws IOException {
		// A JSON null gives a Java null, not the text of the token.
		String value = token() != JsonToken.VALUE_NULL ? jp.getText() : null;
		next();
		return value;
	}
	
	public double readDouble() throws IOException {
		double value = jp.getDoubleValue();
		next();
		return value;
	}
	
	public String readFieldName() throws IOException {
		String value = jp.getCurrentName();
		next();
		return value;
	}

	/**
	 * Steps over the current value, nested objects and arrays included. The parser ends on the
	 * token after it.
	 */
	public void skipValue() throws IOException {
		if (token() == JsonToken.START_ARRAY || token() == JsonToken.START_OBJECT) {
			final int outside = depth - 1;
			while (depth > outside) {
				next();
			}
		}
		next();
	}
	
}
