/*
 * Writes the messages of a gateway connection into a byte buffer: the session tag, the encrypted
 * session id, the target (port, host, name) and data frames. It then reads them back with a second
 * CipherGroup built from the same spec and session key. The message methods return 0 on success
 * and -1 on failure. Data frames carry a sequence number that the reading DataCipherMsg must
 * match, and keepalive frames from ReaderWriterEncrypt are skipped on reading.
 */
package com.sun.portal.netlet.econnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MessageStreamTest
{
  private static final String SESSION =
    "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVphYmNkZWZnaGlqa2xtbm9wcXJzdHV2d3h5ejAxMjM0NTY3ODkrLw==";

  private static CipherGroup group(String spec)
  {
    // Both sides key their groups from the same SESSION string with 128 bits. A separate reading
    // group then decrypts what the writing group wrote, as the two ends of a connection would.
    return new CipherGroup(spec, new SessionKey(SESSION), 128);
  }

  private static void writeData(DataCipherMsg msg, DataOutputStream out, String text)
  {
    // The payload is copied into an 8192-byte buffer. text.length() serves as the byte count,
    // which holds only for ASCII text like that used here.
    byte[] buffer = new byte[8192];
    System.arraycopy(text.getBytes(), 0, buffer, 0, text.length());
    msg.setData(buffer, text.length());
    assertEquals(0, msg.writeMsg(out));
  }

  private static String readData(DataCipherMsg msg, DataInputStream in)
  {
    assertEquals(0, msg.readMsg(in));
    // copyData gives just the payload of the frame just read.
    return new String(msg.copyData());
  }

  @Test
  public void sessionTargetAndDataReadBackThroughAnotherGroup() throws Exception
  {
    String[] specs = { "RC4", "Rijndael/CBC/PKCS5Padding" };
    for (String spec : specs) {
      CipherGroup writer = group(spec);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      assertEquals(0, new ESessionMsg("RP1.0".getBytes()).writeSession(out));
      byte[] sid = SESSION.getBytes();
      assertEquals(0, new SessionCipherMsg(sid, sid.length, writer).writeMsg(out));
      // The lengths match the byte arrays: "intranet.example" is 16 bytes and "web" is 3.
      assertEquals(0, new ProxyCipherMsg(8080, "intranet.example".getBytes(), 16, "web".getBytes(), 3, writer).writeMsg(out));
      DataCipherMsg data = new DataCipherMsg(writer);
      // One DataCipherMsg writes two frames. The reader also reuses one, so their frame counts
      // stay in step.
      writeData(data, out, "first message");
      writeData(data, out, "second, longer message");
      // 22 is the length of "built with its payload". A fresh message pairs with the fresh reader
      // on the last read.
      assertEquals(0, new DataCipherMsg("built with its payload".getBytes(), 22, writer).writeMsg(out));

      CipherGroup reader = group(spec);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      assertEquals(0, new ESessionMsg().readSession(in));
      SessionCipherMsg session = new SessionCipherMsg(reader);
      assertEquals(0, session.readMsg(in));
      assertArrayEquals(sid, session.getSessionId());
      ProxyCipherMsg target = new ProxyCipherMsg(reader);
      assertEquals(0, target.readMsg(in));
      assertEquals(8080, target.getPort());
      assertEquals("intranet.example", target.getTarget());
      assertEquals("web", target.getName());
      DataCipherMsg read = new DataCipherMsg(reader);
      // The reading message is given a buffer before its first readMsg.
      read.setData(new byte[8192], 0);
      assertEquals(spec, "first message", readData(read, in));
      assertEquals(spec, "second, longer message", readData(read, in));
      assertEquals(spec, "built with its payload", readData(new DataCipherMsg(reader), in));
    }
  }

  /** Blowfish is no cipher of the provider's, so the session id can be neither sent nor read with it. */
  @Test
  public void sessionIdLoadedLaterIsSentAndOneThatCannotBeCipheredFails()
  {
    byte[] sid = SESSION.getBytes();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Blowfish cannot be ciphered, so writeMsg returns -1, and the next assert shows it wrote no
    // bytes.
    assertEquals(-1, new SessionCipherMsg(sid, sid.length, group("Blowfish")).writeMsg(out));
    assertEquals(0, bytes.size());
    SessionCipherMsg loaded = new SessionCipherMsg(group("RC4"));
    // A message built from the group alone gets its session id through loadData before it is
    // written.
    assertEquals(0, loaded.loadData(sid, sid.length));
    assertEquals(0, loaded.writeMsg(out));

    SessionCipherMsg read = new SessionCipherMsg(group("RC4"));
    assertEquals(0, read.readMsg(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
    assertArrayEquals(sid, read.getSessionId());
    SessionCipherMsg refused = new SessionCipherMsg(group("Blowfish"));
    // The same bytes read through a Blowfish group fail with -1.
    assertEquals(-1, refused.readMsg(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
  }

  @Test
  public void frameWithWrongSequenceNumberIsRefused()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    CipherGroup writer = group("RC4");
    writeData(new DataCipherMsg(writer), out, "sequence 0");
    // A second fresh writer numbers its frame 0 again. The reader, expecting the next number,
    // refuses it at the header.
    writeData(new DataCipherMsg(writer), out, "sequence 0 again");

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    DataCipherMsg read = new DataCipherMsg(group("RC4"));
    assertEquals("sequence 0", readData(read, in));
    assertEquals(-1, read.readHeader(in));
  }

  @Test
  public void keepaliveFrameIsSkipped()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    CipherGroup writer = group("RC4");
    // The ReaderWriterEncrypt is built with a null lock and unconnected sockets. It is used only
    // to write keepalive frames to out.
    ReaderWriterEncrypt rw = new ReaderWriterEncrypt(null, writer, new Socket(), new Socket(), 0);
    assertEquals(0, rw.sendDummyMessage(out));
    DataCipherMsg data = new DataCipherMsg(writer);
    writeData(data, out, "after keepalive");
    // A keepalive between data frames disturbs neither the reader's sequence nor its cipher state,
    // so each readData still gets the next payload.
    assertEquals(0, rw.sendDummyMessage(out));
    writeData(data, out, "and another");

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    DataCipherMsg read = new DataCipherMsg(group("RC4"));
    assertEquals("after keepalive", readData(read, in));
    assertEquals("and another", readData(read, in));
  }
}
