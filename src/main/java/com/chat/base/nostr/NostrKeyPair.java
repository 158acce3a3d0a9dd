/*
 * Holds a 32-byte secp256k1 private key together with the 32-byte x-coordinate of its public
 * point, and exposes both as bech32 strings ("nsec"/"npub") or lower-case hex through Utils. The
 * constructor first normalizes the private key length, then derives the public key once, so both
 * fields are fixed for the object's life.
 */
package com.chat.base.nostr;

import java.math.BigInteger;
import java.util.Arrays;

import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.math.ec.ECPoint;

public class NostrKeyPair {
    private final byte[] privateKey;
    private final byte[] publicKey;

    public NostrKeyPair(byte[] privateKeyBytes, 
                       ECNamedCurveParameterSpec curveSpec) throws Exception {
        
        // 确保私钥字节长度为32
        if (privateKeyBytes.length > 32) {
            // Longer input keeps the low-order 32 bytes; for example BigInteger.toByteArray yields
            // 33 bytes with a leading zero sign byte when the top bit is set, and that byte is
            // dropped here.
            this.privateKey = Arrays.copyOfRange(privateKeyBytes, 
                    privateKeyBytes.length - 32, privateKeyBytes.length);
        } else if (privateKeyBytes.length < 32) {
            // Shorter input is left-padded with zeros so the big-endian value is unchanged, e.g. a
            // 31-byte array lands at offsets 1..31.
            this.privateKey = new byte[32];
            System.arraycopy(privateKeyBytes, 0, 
                    this.privateKey, 32 - privateKeyBytes.length, privateKeyBytes.length);
        } else {
            this.privateKey = privateKeyBytes;
        }
        
        // 从私钥推导公钥
        this.publicKey = derivePublicKey(this.privateKey, curveSpec);
    }

    private byte[] derivePublicKey(byte[] privateKeyBytes, 
                                  ECNamedCurveParameterSpec curveSpec) {
        // Signum 1 reads the bytes as unsigned, so a high first byte does not turn the key
        // negative.
        BigInteger privateKeyValue = new BigInteger(1, privateKeyBytes);
        
        // 公钥是私钥乘以曲线的基点
        ECPoint publicPoint = curveSpec.getG().multiply(privateKeyValue).normalize();
        
        // 返回x坐标（32字节）
        byte[] pointBytes = publicPoint.getAffineXCoord().getEncoded();
        
        // 确保返回32字节
        if (pointBytes.length < 32) {
            // Left-pads a short encoding and, below, keeps the last 32 bytes of a long one, so the
            // public key is exactly 32 bytes on every path.
            byte[] fixed = new byte[32];
            System.arraycopy(pointBytes, 0, fixed, 32 - pointBytes.length, pointBytes.length);
            return fixed;
        } else if (pointBytes.length > 32) {
            return Arrays.copyOfRange(pointBytes, pointBytes.length - 32, pointBytes.length);
        }
        return pointBytes;
    }

    public String getNsec() {
        // Each bech32 form encodes the 32 bytes as 52 five-bit symbols plus a six-symbol checksum
        // after the prefix and the '1' separator.
        return Utils.encodeBech32("nsec", privateKey);
    }

    public String getNpub() {
        return Utils.encodeBech32("npub", publicKey);
    }

    public String getPrivateKeyHex() {
        return Utils.bytesToHex(privateKey);
    }

    public String getPublicKeyHex() {
        return Utils.bytesToHex(publicKey);
    }

    // 返回私钥的副本
    public byte[] getPrivateKeyBytes() {
        return privateKey.clone();
    }

    // 返回公钥的副本
    public byte[] getPublicKeyBytes() {
        return publicKey.clone();
    }
}
