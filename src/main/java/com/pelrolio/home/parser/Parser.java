package com.pelrolio.home.parser;

import java.io.Closeable;
import java.io.IOException;

/**
 * The third type parameter is the reader that makeParser builds over the input and doParse reads.
 */
public abstract class Parser<Input extends Closeable, Result, Reader> {

	/**
	 * Before parse result, make a parser for it.
	 * 
	 * @return a parser.
	 */
	public abstract Reader makeParser(Input inputStream);

	/**
	 * doParse the input
	 * 
	 * @param parser
	 *            , the result parser
	 * 
	 * @return Result{@link Result} default return null
	 */
	public abstract Result doParse(Reader parser) throws Exception;

	/**
	 * Parse the result
	 * 
	 * @param input
	 *            , input.
	 * @return parsed result.
	 */
	public Result parse(Input input) {
		Result result = null;
		// A null input gives null without calling makeParser.
		if (input == null) {
			return result;
		}
		Reader parser = makeParser(input);
		if (parser == null) {
			throw new IllegalStateException("You must specified a Parse to parse the result");
		}
		// Any parse failure is printed and yields null rather than a partial result. The input is
		// closed either way once a parser exists.
		try {
			result = doParse(parser);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
