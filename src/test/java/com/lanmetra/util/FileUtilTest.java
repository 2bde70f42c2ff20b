/*
 * Checks that FileUtil.inputStreamToStringWithByteLimit keeps reading until the stream ends when
 * the data arrives in pieces, rather than stopping after the first read.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void aStreamThatArrivesInShortReadsIsReadUpToTheLimit() throws IOException {
		// Each read returns one part, as a network stream returns what has arrived.
		InputStream network = new SequenceInputStream(Collections.enumeration(Arrays.asList(new ByteArrayInputStream("Grace ".getBytes()),
				new ByteArrayInputStream("and ".getBytes()), new ByteArrayInputStream("peace".getBytes()))));
		// The three parts total 15 bytes, far under the 8192-byte limit, so all of them are
		// expected back, joined.
		assertEquals("Grace and peace", FileUtil.inputStreamToStringWithByteLimit(network, 8192));
	}
}
