package ru.melterix.common;

import android.os.Handler;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Base class for streaming JSON parsers: callers set a change handler, then call parse with a
 * Jackson parser.
 */
public abstract class JsonBaseParser
{
  public abstract void setChangeHandler(Handler handler);

  public abstract void parse(JsonParser parser)
    throws JsonParseException, IOException;
}
