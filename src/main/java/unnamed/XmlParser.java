/*
 * Builds a Config tree from XML by reading one byte at a time into a buffer and checking whether
 * the buffer now ends with one of eight markers. readDocument keeps the last marker that opened
 * something. When the matching end marker arrives, the buffered text goes to openTag or closeTag,
 * while comments and declarations are dropped. current and depth are the state these steps share,
 * and parse and parseStream reset them before each read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Simple XML parser.
 * Handles tag extraction, attributes, and text content.
 */
public final class XmlParser {
    private static final byte[] COMMENT_START = "<!--".getBytes();
    private static final byte[] COMMENT_END = "-->".getBytes();
    private static final byte[] PI_START = "<?".getBytes();
    private static final byte[] PI_END = "?>".getBytes();
    private static final byte[] EMPTY_END = "/>".getBytes();
    private static final byte[] CLOSE_START = "</".getBytes();
    private static final byte[] TAG_START = "<".getBytes();
    private static final byte[] TAG_END = ">".getBytes();
    /**
     * Listed in the same order as the marker indexes 0 to 7 used in readDocument, which reads
     * their lengths from here.
     */
    private static final String[] TOKENS = new String[] { "<!--", "-->", "<?", "?>", "/>", "</", "<", ">" };

    private int depth = 0;
    private DataInputStream input;
    private Config current; // current node: not finished yet
    private byte[] buffer;
    /**
     * Number of bytes in buffer since the last finished tag, comment or declaration. It drops to 0
     * after each of these, so buffer then holds only pending text and the next tag.
     */
    private int bufferLength = 0;

    /**
     * Creates a Config under current, with attributes taken from the text after the first space. A
     * tag that is not self-closing becomes current and raises depth; a self-closing tag does
     * neither.
     */
    private boolean openTag(String tagContent, boolean isClosed) {
        String tagName;
        String[] attributes = null;
        if (StringUtil.isEncoded(tagName = StringUtil.trim(tagContent))) {
            tagName = StringUtil.decode(tagName);
        }
		if (tagName == "") {
			return false;
		} else {
		   // separates tag name from its attribues
			int idx;
			if ((idx = tagName.indexOf(" ")) != -1) {
				String attrStr = tagName.substring(idx);
				Vector attrVec = new Vector(0, 1);
				int lastIdx = 0;
				
				// Each pass takes one attribute, from the start of its name to the start of the
				// next attribute's name, or to one character before the end. For the text  a="1"
				// b="2" the passes take a="1" and then b="2 without its closing quote.
				while (lastIdx != -1 || lastIdx < attrStr.length()) {
					int eqIdx = attrStr.indexOf("=", lastIdx);
					if (eqIdx == -1) {
						break;
					}

					int startIdx = findAttributeStart(attrStr, eqIdx);
					int nextIdx;
					if ((nextIdx = attrStr.indexOf("=", eqIdx + 1)) == -1) {
						lastIdx = attrStr.length() - 1;
					} else {
						lastIdx = findAttributeStart(attrStr, nextIdx);
						if (lastIdx == -1) {
							lastIdx = attrStr.length() - 1;
						}
					}

					attrVec.addElement(
							StringUtil.trim(attrStr.substring(startIdx, lastIdx)));
				}

				if (attrVec.size() > 0) {
					attributes = new String[attrVec.size()];
					attrVec.copyInto(attributes);
				}

				tagName = tagName.substring(0, idx);
			}

			Config tag = new Config(tagName, this.current);
			if (attributes != null) {
				for (int i = 0; i < attributes.length; ++i) {
					String[] kv = StringUtil.split('=', attributes[i]);
					// Splits each attribute at '=' and passes the value through StringUtil.replace
					// with a double quote and an empty string before storing it.
					tag.setAttribute(kv[0], StringUtil.replace("\"", "", kv[1]));
				}
			}
			if (!isClosed) {
				++this.depth;
				this.current = tag;
			}

			return true;
		}
    }

    // Stores the text of the current node and steps back to its parent when the closing tag matches it.
    private void closeTag(String tagContent, String textContent) {
        String tagName = StringUtil.trim(tagContent);
        String text = "";
        if (textContent != null) {
            text = StringUtil.trim(textContent);
        }
        if (StringUtil.isEncoded(tagName)) {
            tagName = StringUtil.decode(tagName);
        }
        if (StringUtil.isEncoded(text)) {
            text = StringUtil.decode(text);
        }
        // The closing name is lowercased before the comparison. A closing tag that does not match
        // current changes nothing; a matching one lowers depth and, while depth stays above 0,
        // moves current to its parent.
        if (this.current != null && this.current.getTagName().equals(tagName.toLowerCase())) {
            if (text != "") {
                this.current.setText(text);
            }
            --this.depth;
            if (this.depth > 0) {
                this.current = this.current.getParent();
            }
        }
    }

    /**
     * If getBytes throws, the trace is printed and null is returned.
     */
    public final Config parse(String xml) {
        System.gc();
        Config head = null;
        this.current = new Config(null, null);
        this.depth = 1;

        try {
            byte[] xmlBytes = xml.getBytes("UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(xmlBytes);
            this.input = new DataInputStream(bais);
            head = this.readDocument(this.input);
            this.input.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.gc();
        return head;
    }

    /**
     * Reads from the caller's stream without closing it, after resetting the state the same way
     * parse does.
     */
    public final Config parseStream(DataInputStream stream, boolean keepOpen) {
        this.current = new Config(null, null);
        this.depth = 1;

        return this.readDocument(stream);
    }

    private Config readDocument(DataInputStream stream) {
        if (stream == null) {
            return null;
        } else {
            try {
                // The buffer is sized by stream.available(), so reading stops at the end of the
                // stream or after that many bytes.
                this.buffer = new byte[stream.available()];
                this.bufferLength = 0;
                int totalBytesRead = 0;
                int markEnd = -1;
                int lastMark = -1;
                int readVal = -1;

                while((readVal = stream.read()) != -1 && totalBytesRead < this.buffer.length) {
                    this.buffer[this.bufferLength++] = (byte)readVal;
                    ++totalBytesRead;
                    
                    // check if character pushed to buffer corresponds to xml delimters: byte match
                    int tokenIdx = -1;
                    if (this.matchesSuffix(COMMENT_START)) { // comment start
                        tokenIdx = 0;
                    } else if (this.matchesSuffix(COMMENT_END)) { // comment end
                        tokenIdx = 1;
                    } else if (this.matchesSuffix(PI_START)) { // xml declaration start
                        tokenIdx = 2;
                    } else if (this.matchesSuffix(PI_END)) { // xml declaration end
                        tokenIdx = 3;
                    } else if (this.matchesSuffix(EMPTY_END)) { // self-closing tag end
                        tokenIdx = 4;
                    } else if (this.matchesSuffix(CLOSE_START)) { // closing tag start
                        tokenIdx = 5;
                    } else if (this.matchesSuffix(TAG_START)) { // opening tag start
                        tokenIdx = 6;
                    } else if (this.matchesSuffix(TAG_END)) { // tag end
                        tokenIdx = 7;
                    }

                    // While a marker is pending, a longer marker that began at the same '<'
                    // replaces it. After '<' sets markEnd, a following '/' completes '</' one byte
                    // later, which is its length minus 1, so the tag becomes a closing tag. '<!--'
                    // and '<?' are caught the same way.
                    if (lastMark != -1 && tokenIdx != -1 && tokenIdx != lastMark && this.bufferLength - markEnd == TOKENS[tokenIdx].length() - 1) {
                        markEnd = this.bufferLength;
                        lastMark = tokenIdx;
                        tokenIdx = -1;
                    }

                    switch(lastMark) {
                        case -1: // no token type discovered yet. start most recently identified token.
                            // Only a marker that opens something starts one; a '>' or another
                            // end marker in text stays text.
                            if (tokenIdx == 0 || tokenIdx == 2 || tokenIdx == 5 || tokenIdx == 6) {
                                markEnd = this.bufferLength;
                                lastMark = tokenIdx;
                            }
                            break;
                        case 0: // comment start. Consume characters until comment end found.
                            // Everything read since the comment began is discarded.
                            if (tokenIdx == 1) {
                                lastMark = -1;
                                this.bufferLength = 0;
                            }
                            break;
                        case 1:
                        case 3:
                        case 4:
                        default:
                            break;
                        case 2: // xml decl Consume characters until xml decl end found.
                            if (tokenIdx == 3) {
                                lastMark = -1;
                                this.bufferLength = 0;
                            }
                            break;
                        case 5: // closing tag start. Consume characters until tag end found.
                            if (tokenIdx == 7) {
                                // The buffer is emptied after every finished tag, so text before
                                // '</' starts at index 0. For "x</a>", markEnd is 3, giving
                                // tag "a" and text "x".
                                String tagContent = StringUtil.fromBytes(this.buffer, markEnd, this.bufferLength - markEnd - TAG_END.length);
                                String textContent = StringUtil.fromBytes(this.buffer, 0, markEnd - CLOSE_START.length);
                                this.closeTag(tagContent, textContent);
                                lastMark = -1;
                                this.bufferLength = 0;
                            }
                            break;
                        case 6: // opening tag start. Consume characters until appropriate tag end found.
                            if (tokenIdx == 7) {
                                String tagContent = StringUtil.fromBytes(this.buffer, markEnd, this.bufferLength - markEnd - TAG_END.length);
                                this.openTag(tagContent, false);
                                lastMark = -1;
                                this.bufferLength = 0;
                            } else if (tokenIdx == 4) { // self-closing tag end 
                                // The two bytes of '/>' are left out of the tag text, and openTag
                                // is told the tag is already closed.
                                String tagContent = StringUtil.fromBytes(this.buffer, markEnd, this.bufferLength - markEnd - EMPTY_END.length);
                                this.openTag(tagContent, true);
                                lastMark = -1;
                                this.bufferLength = 0;
                            }
                    }
                }
            } catch (EOFException e) { // end of file reached
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns current as it stands when reading ends, with depth reset to 0.
            this.depth = 0;
            return this.current;
        }
    }

    /**
     * Returns true when the last pattern.length bytes in buffer equal pattern. Because only the
     * end is checked after each byte, a marker is found as soon as its last byte arrives.
     */
    private boolean matchesSuffix(byte[] pattern) {
        if (this.bufferLength < pattern.length) return false;
        for (int i = 0; i < pattern.length; ++i) {
            if (pattern[i] != this.buffer[this.bufferLength - pattern.length + i]) {
                return false;
            }
        }
        return true;
    }

    // Walks back from the given position to the space or quote before the attribute name.
    private static int findAttributeStart(String text, int pos) {
        int i;
        // With pos at the '=' of b="2", the walk stops on the space before b and returns the index
        // of b; only a space or a quote ends the walk.
        for (i = pos; text.charAt(i) != ' ' && text.charAt(i) != '"'; i--) {}
        return i + 1;
    }

}
