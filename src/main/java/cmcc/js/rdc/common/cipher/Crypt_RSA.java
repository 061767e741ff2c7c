/*
 * Converts strings to and from RSA ciphertext using decimal-string keys, treating every byte array
 * as a little-endian integer. encryptBinary appends a 0x01 marker byte, turns the whole message
 * into one integer, cuts it into slices with subint, raises each slice to e mod n and writes each
 * result into a fixed-width block of ceil((k-1)/8) bytes. decryptBinary reverses this: each block
 * is raised to d mod n, shifted back to its bit offset and summed, and the trailing marker is
 * checked and removed. encrypt and decrypt wrap the binary forms with Base64 and the platform
 * default charset.
 */
package cmcc.js.rdc.common.cipher;

import java.io.IOException;
import java.math.BigInteger;

public class Crypt_RSA {

    /* ____ little-endian bytes to non-negative integer ____ */
    public static BigInteger bin2int(byte[] bin) {
        // Null or empty input gives zero, so an empty block adds nothing to the sum in
        // decryptBinary.
        if (bin == null || bin.length == 0)
            return BigInteger.ZERO;

        // reverse to big-endian ------------------------
        byte[] bin_le = new byte[bin.length];
        // Copies from the last byte first so the least significant byte ends up last, as
        // BigInteger's big-endian constructor expects; for example {0x01, 0x02} becomes {0x02,
        // 0x01}, read as 0x0201 = 513.
        for (int i = bin.length - 1; i >= 0; i--)
            bin_le[bin.length - i - 1] = bin[i];
        bin = bin_le;
        // ----------------------------------------------

        return new BigInteger(1, bin);
    }

    /* ____ RSA decryption of little-endian blocks ____ */
    public static byte[] decryptBinary(byte[] cipher, String d, String n, int k) {
        // Keys arrive as decimal strings; a non-numeric string throws NumberFormatException out of
        // this method.
        BigInteger D = new BigInteger(d);
        BigInteger N = new BigInteger(n);

        int cipherLen = cipher.length;
        // Each plaintext slice covers k-1 bits so it stays below a k-bit modulus; for example k =
        // 1024 gives 1023-bit slices stored in 128-byte cipher blocks.
        int blen = k - 1;
        int cipherBlockLen = (int) Math.ceil(blen / 8.0);

        BigInteger c = BigInteger.ZERO;
        for (int i = 0, j = 0; i < cipherLen; i += cipherBlockLen, j += blen) {
            // Only the final block can be shorter than cipherBlockLen, and it is read as it is.
            int len = i + cipherBlockLen > cipherLen ? cipherLen - i : cipherBlockLen;
            byte[] buff = new byte[len];
            System.arraycopy(cipher, i, buff, 0, len);

            // The block starting at byte i holds the slice that began at bit j of the plaintext
            // integer, so its decrypted value is shifted left by j before being added; the slices
            // do not overlap, so adding joins them.
            c = c.add(bin2int(buff).modPow(D, N).shiftLeft(j));
        }

        // int2bin gives little-endian bytes, so the marker that encryptBinary placed as the most
        // significant byte shows up at the end.
        byte[] result = int2bin(c);
        // last byte should be "\x01", and should be removed ------------------
        if (result[result.length - 1] != 1) {
            // Without the marker the blocks did not decrypt to a marked message; null is returned,
            // and decrypt passes it on as null.
            result = null;
        } else {
            byte[] tmp = new byte[result.length - 1];
            System.arraycopy(result, 0, tmp, 0, result.length - 1);
            result = tmp;
        }
        // ---------------------------------------------------------------

        return result;
    }

    /* ____ Base64 wrapper around decryptBinary() ____ */
    public static String decrypt(String cipher, String d, String n, int k) {
        try {
            // An IOException from decoding is caught below, printed, and turned into a null
            // return.
            byte[] buff = Base64.decode(cipher);
            byte[] result = decryptBinary(buff, d, n, k);
            // Bytes are decoded with the platform default charset, the same one encrypt uses
            // through getBytes().
            return result != null ? new String(result) : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /* ____ Base64 wrapper around encryptBinary() ____ */
    public static String encrypt(String plain, String e, String n, int k) {
        // getBytes() uses the platform default charset, which decrypt must share to recover the
        // text.
        byte[] buff = encryptBinary(plain.getBytes(), e, n, k);
        String result = new String(Base64.encodeBytes(buff));
        return result;
    }

    /* ____ RSA encryption into little-endian blocks ____ */
    public static byte[] encryptBinary(byte[] plain, String e, String n, int k) {
        // append the "\x01" marker
        byte[] plain_le = new byte[plain.length + 1];
        System.arraycopy(plain, 0, plain_le, 0, plain.length);
        // The 0x01 marker becomes the most significant byte of the little-endian integer, so
        // trailing zero bytes of the plain text are not lost in the conversion, and decryptBinary
        // can find and strip it.
        plain_le[plain.length] = 1;

        BigInteger cipher = bin2int(plain_le);

        BigInteger E = new BigInteger(e);
        BigInteger N = new BigInteger(n);

        // The marker contributes one bit at the top, so an n-byte message gives len = 8n + 1; for
        // example 3 bytes give 25 bits, and there is always at least one block.
        int len = cipher.bitLength();
        int blen = k - 1;
        int plainBlockLen = (int) Math.ceil(blen / 8.0);

        int destPos = 0;
        // The output holds ceil(len / blen) blocks of plainBlockLen bytes; with len = 25 and k =
        // 1024 that is one block of 128 bytes.
        byte[] dst = new byte[(int) Math.ceil((double) len / (double) blen) * plainBlockLen];

        byte zero[] = new byte[plainBlockLen];
        for (int i = 0; i < plainBlockLen; i++)
            zero[i] = 0;

        // i walks the bit offsets 0, blen, 2*blen, matching the shift j that decryptBinary applies
        // to the same block.
        for (int i = 0; i < len; i += blen) {
            byte[] result = int2bin(subint(cipher, i, blen).modPow(E, N));

            // drop the zero sign byte that toByteArray() may add
            int copyLen = result.length > plainBlockLen && result[result.length - 1] == 0
                    ? result.length - 1 : result.length;
            // A modPow result with its top bit set gains a 0x00 sign byte from toByteArray, which
            // sits last after reversal; that byte is dropped only when keeping it would overflow
            // the block.
            System.arraycopy(result, 0, dst, destPos, copyLen);

            // pad short blocks with zeros
            if (result.length < plainBlockLen) {
                System.arraycopy(
                        zero, 0,
                        dst, destPos + result.length,
                        plainBlockLen - result.length);
            }

            // Blocks stay fixed-width so decryptBinary can split the ciphertext by byte count
            // alone.
            destPos += plainBlockLen;
        }
        return dst;
    }

    /* _______________________ integer / byte conversions _______________________ */
    public static byte[] int2bin(BigInteger n) {
        // toByteArray is big-endian two's complement, so a positive value whose top bit is set
        // gains a leading 0x00 byte, which becomes the last byte after reversal.
        byte[] enc = n.toByteArray();

        // reverse to little-endian -----------------------
        byte[] enc_le = new byte[enc.length];
        for (int i = enc.length - 1; i >= 0; i--)
            enc_le[enc.length - i - 1] = enc[i];
        enc = enc_le;
        // ------------------------------------------------

        return enc;
    }

    /**
     * Decodes with the platform default charset; str2int is the matching reverse direction.
     */
    public static String int2str(BigInteger n) {
        return new String(int2bin(n));
    }

    public static BigInteger str2int(String input) {
        return bin2int(input.getBytes());
    }

    /**
     * Extracts a bit slice of a, starting at bit start and length bits wide, by shifting out the
     * sub-byte part of start and copying bytes from the whole-byte offset.
     */
    public static BigInteger subint(BigInteger a, int start, int length) {
        byte[] buffer;
        int i, j, bits;
        BigInteger result;

        BigInteger tmp = a;

        // shift by the bit remainder, copy from the byte offset
        tmp = tmp.shiftRight(start % 8);
        // start is now a byte offset into the little-endian bytes of the shifted value.
        start /= 8;
        bits = length % 8;
        // length becomes a byte count, rounded up; for example 1023 bits give bits = 7 and 128
        // bytes.
        length = length / 8 + (bits != 0 ? 1 : 0);

        buffer = int2bin(tmp);

        byte[] buffer2 = new byte[length];
        for (i = 0; i < length; i++) {
            buffer2[i] = 0;
        }

        // j is the number of bytes left after the offset; the copy below is capped at j, so the
        // top slice of a short integer is zero-filled.
        j = buffer.length - start;
        System.arraycopy(buffer, start, buffer2, 0, length <= j ? length : j);
        i = length - 1;
        // Masks the top byte of the slice with (1 << bits) - 1; for example bits = 7 keeps only
        // its low 7 bits, using mask 0x7F.
        buffer2[i] &= (1 << bits) - 1;

        result = bin2int(buffer2);

        return result;
    }
}
