/*
 * Provides the secp256k1 and Bech32 helpers for Nostr keys and messages. A static initializer
 * registers the provider and loads the curve once; keys are generated or read from "nsec" strings
 * and wrapped in NostrKeyPair, whose getters call back into encodeBech32 and bytesToHex. encrypt
 * and decrypt each derive an AES-256 key by ECDH between a hex private key and an x-only hex
 * public key, then use AES-CBC with a random IV carried in the "ciphertext?iv=iv" text form.
 * Bech32 encode and decode share convertBits, expandHrp and polymod for regrouping bits and
 * computing the six-symbol checksum.
 */
package com.chat.base.nostr;

import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPrivateKeySpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.DecoderException;
import org.spongycastle.util.encoders.Hex;

public class Utils {
    

    /**
     * A 64-hex-digit x-only public key, the same form that convertNpubToHex returns and that
     * encrypt and decrypt take as pubkeyHex.
     */
    public static final String SERVER_PUBLIC_KEY = "cbae8736e740bbd1ff8aacec375adb362c8fbfd430718af37fee601abab6b897";
    
    /**
     * Each five-bit value 0..31 maps to the character at that index; decoding inverts this with
     * indexOf, so any character outside the set, uppercase included, is rejected.
     */
    private static final String BECH32_CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    /**
     * Assigned only in the static block and passed explicitly to every KeyFactory, KeyAgreement
     * and Cipher lookup below, so those calls do not depend on provider order.
     */
    private static Provider PROVIDER;
    private static final ECNamedCurveParameterSpec SECP256K1_SPEC;

    static {
        // 先创建提供者实例
        Provider scProvider = new BouncyCastleProvider();
        
        // 清理可能存在的旧提供者
        Security.removeProvider("BC");
        Security.removeProvider("SC");
        Security.removeProvider("SC");
        
        // 插入提供者并设置优先级
        Security.insertProviderAt(scProvider, 1);
        
        // 获取提供者实例
        PROVIDER = Security.getProvider("SC");
        // If the registry has no provider named "SC", the new instance is used directly, so later
        // getInstance calls with PROVIDER still work.
        if (PROVIDER == null) {
            // 如果通过名称获取失败，直接使用实例
            PROVIDER = scProvider;
            Log.e("Nostr_Utils", "Warning: SC Provider not found in Security, using instance directly");
        } else {
            Log.d("Nostr_Utils", "SC Provider registered successfully: " + 
                    PROVIDER.getName() + " v" + PROVIDER.getVersion());
        }
        
        // Loaded once and shared by key generation, NostrKeyPair derivation and both ECDH paths.
        SECP256K1_SPEC = ECNamedCurveTable.getParameterSpec("secp256k1");
    }

    // 生成新的密钥对
    public static NostrKeyPair generateKeyPair() throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] privateKeyBytes = new byte[32];  // 256位私钥
        
        // 确保生成的私钥在曲线阶内
        BigInteger privateKey;
        BigInteger n = SECP256K1_SPEC.getN();
        
        // Rejection sampling: redraws until the value lies in 1..n-1, the valid private key range
        // for curve order n.
        do {
            random.nextBytes(privateKeyBytes);
            privateKey = new BigInteger(1, privateKeyBytes);
        } while (privateKey.compareTo(n) >= 0 || privateKey.equals(BigInteger.ZERO));
        
        // toByteArray can return 33 bytes (leading sign byte) or fewer than 32 for small values;
        // the NostrKeyPair constructor trims or pads to 32.
        return new NostrKeyPair(privateKey.toByteArray(), SECP256K1_SPEC);
    }


    // 从nsec (私钥) 恢复密钥对
    public static NostrKeyPair fromNsec(String nsec) throws Exception {
        // Only the prefix is checked here; decodeBech32 validates characters and checksum but does
        // not compare the human-readable part again.
        if (!nsec.startsWith("nsec1")) {
            throw new IllegalArgumentException("无效的nsec格式");
        }
        
        // The decoded bytes are passed on without a length check; the constructor trims or pads
        // whatever length results.
        byte[] privateKeyBytes = decodeBech32(nsec);
        return new NostrKeyPair(privateKeyBytes, SECP256K1_SPEC);
    }

    // Bech32编码实现
    public static String encodeBech32(String hrp, byte[] data) {
        // Padding keeps trailing bits: 32 bytes are 256 bits, giving 51 full groups plus one group
        // holding the last bit shifted left, 52 symbols in all.
        byte[] data5bit = convertBits(data, 8, 5, true);
        byte[] checksum = createChecksum(hrp, data5bit);
        
        byte[] combined = new byte[data5bit.length + checksum.length];
        System.arraycopy(data5bit, 0, combined, 0, data5bit.length);
        System.arraycopy(checksum, 0, combined, data5bit.length, checksum.length);
        
        StringBuilder result = new StringBuilder(hrp + "1");
        for (byte b : combined) {
            result.append(BECH32_CHARSET.charAt(b));
        }
        
        return result.toString();
    }

    // Bech32解码实现
    public static byte[] decodeBech32(String bech32) {
        // The separator is the last '1' because the data charset has no '1' while the prefix may
        // contain one; sepPos < 1 covers both a missing separator and an empty prefix.
        int sepPos = bech32.lastIndexOf('1');
        if (sepPos < 1) {
            throw new IllegalArgumentException("无效的Bech32字符串");
        }
        
        String hrp = bech32.substring(0, sepPos);
        String data = bech32.substring(sepPos + 1);
        
        byte[] data5bit = new byte[data.length()];
        for (int i = 0; i < data.length(); i++) {
            int idx = BECH32_CHARSET.indexOf(data.charAt(i));
            if (idx < 0) {
                throw new IllegalArgumentException("无效的Bech32字符: " + data.charAt(i));
            }
            data5bit[i] = (byte)idx;
        }
        
        // The checksum covers the prefix too, so changing the prefix or any symbol fails here.
        if (!verifyChecksum(hrp, data5bit)) {
            throw new IllegalArgumentException("Bech32校验和验证失败");
        }
        
        // The last six symbols are the checksum and are dropped; without padding the leftover bits
        // are discarded, so 52 symbols (260 bits) yield 32 bytes with 4 bits dropped.
        return convertBits(Arrays.copyOf(data5bit, data5bit.length - 6), 5, 8, false);
    }

    // 将npub转换为Hex格式
    public static String convertNpubToHex(String npub) {
        // 检查是否为有效的npub格式
        if (!npub.startsWith("npub1")) {
            throw new IllegalArgumentException("无效的npub格式公钥，必须以npub1开头");
        }

        // 解码Bech32格式的npub
        byte[] pubKeyBytes = decodeBech32(npub);
        
        // 转换为Hex格式
        return bytesToHex(pubKeyBytes);
    }

    // Bech32辅助方法
    private static byte[] convertBits(byte[] data, int fromBits, int toBits, boolean pad) {
        int acc = 0;
        int bits = 0;
        int maxv = (1 << toBits) - 1;
        // Masks acc to fromBits+toBits-1 bits (12 for 8 to 5), the most that can be pending plus
        // one new input, so acc cannot overflow on long input.
        int maxAcc = (1 << (fromBits + toBits - 1)) - 1;

        // Upper bound on output length, rounded up and trimmed to idx at the end; 32 bytes from 8
        // to 5 bits gives (256+4)/5 = 52.
        byte[] result = new byte[(data.length * fromBits + toBits - 1) / toBits];
        int idx = 0;

        for (byte b : data) {
            acc = ((acc << fromBits) | (b & 0xFF)) & maxAcc;
            bits += fromBits;
            while (bits >= toBits) {
                bits -= toBits;
                // Emits the oldest pending toBits bits; after one byte 0xFF, bits is 8, the first
                // group is 31 and 3 bits stay pending.
                result[idx++] = (byte)((acc >> bits) & maxv);
            }
        }

        if (pad && bits > 0) {
            // Leftover bits move to the top of one final group, zero-filled below.
            result[idx++] = (byte)((acc << (toBits - bits)) & maxv);
        }

        return Arrays.copyOf(result, idx);
    }

    private static byte[] createChecksum(String hrp, byte[] data) {
        byte[] hrpExpanded = expandHrp(hrp);
        // Six trailing zero slots stand in for the checksum being computed, so the polymod result
        // is what makes the full sequence verify.
        byte[] values = new byte[hrpExpanded.length + data.length + 6];
        System.arraycopy(hrpExpanded, 0, values, 0, hrpExpanded.length);
        System.arraycopy(data, 0, values, hrpExpanded.length, data.length);
        // XOR with 1 matches verifyChecksum, which requires the polymod over prefix, data and
        // checksum to equal 1.
        int polymod = polymod(values) ^ 1;
        byte[] checksum = new byte[6];
        for (int i = 0; i < checksum.length; ++i) {
            // Splits the 30-bit value into six 5-bit symbols, most significant first: i=0 takes
            // bits 25..29.
            checksum[i] = (byte)((polymod >> (5 * (5 - i))) & 31);
        }
        return checksum;
    }

    private static boolean verifyChecksum(String hrp, byte[] data) {
        byte[] hrpExpanded = expandHrp(hrp);
        byte[] values = new byte[hrpExpanded.length + data.length];
        System.arraycopy(hrpExpanded, 0, values, 0, hrpExpanded.length);
        System.arraycopy(data, 0, values, hrpExpanded.length, data.length);
        return polymod(values) == 1;
    }

    private static byte[] expandHrp(String hrp) {
        // Layout is each character's high bits (char >> 5), one zero separator, then each
        // character's low five bits; "npub" becomes 9 values.
        byte[] result = new byte[hrp.length() * 2 + 1];
        for (int i = 0; i < hrp.length(); i++) {
            result[i] = (byte)(hrp.charAt(i) >> 5);
            result[hrp.length() + i + 1] = (byte)(hrp.charAt(i) & 31);
        }
        return result;
    }

    private static int polymod(byte[] values) {
        int[] gen = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};
        int chk = 1;
        for (byte v : values) {
            // top holds the five bits shifted out of the 30-bit state; each set bit folds the
            // matching generator into chk.
            int top = (chk >> 25);
            // Precedence groups this as ((chk & 0x1ffffff) << 5) ^ value, keeping chk within 30
            // bits.
            chk = (chk & 0x1ffffff) << 5 ^ (v & 0xFF);
            for (int i = 0; i < 5; i++) {
                if (((top >> i) & 1) != 0) {
                    chk ^= gen[i];
                }
            }
        }
        return chk;
    }

    public static String decrypt(
            String secretKeyHex,
            String pubkeyHex,
            String encryptedData
    ) throws Exception {
        try {
            // 1. 从 encryptedData 分割出密文和 IV
            String[] parts = encryptedData.split("\\?iv=");
            byte[] ciphertext = Base64.decode(parts[0]);
            byte[] iv = Base64.decode(parts[1]);

            // 2. 使用 SpongyCastle 进行 ECDH 密钥交换
            BigInteger privateKeyInt = new BigInteger(secretKeyHex, 16);
            ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(
                    privateKeyInt,
                    SECP256K1_SPEC
            );
            KeyFactory keyFactory = KeyFactory.getInstance("EC", PROVIDER);
            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

            // 3. 解码对方公钥
            ECPoint publicKeyPoint = SECP256K1_SPEC.getCurve().decodePoint(
                    Hex.decode("02" + pubkeyHex)
            );
            // The "02" prefix reads the x-only key as a compressed point with even y, so pubkeyHex
            // must be 64 hex digits of an x-coordinate on the curve, otherwise decodePoint throws.
            ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(
                    publicKeyPoint,
                    SECP256K1_SPEC
            );
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            // 4. 密钥协商
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH", PROVIDER);
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(publicKey, true);
            // The secret depends only on the two keys, so encrypting with (A private, B public)
            // and decrypting with (B private, A public) reach the same AES key.
            byte[] sharedSecret = keyAgreement.generateSecret();

            // 5. 取共享密钥的前32字节作为 AES 密钥
            byte[] aesKey = new byte[32];
            // Needs a secret of at least 32 bytes; those bytes become the AES-256 key.
            System.arraycopy(sharedSecret, 0, aesKey, 0, 32);

            // 6. AES 解密
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Same transformation and provider as encrypt, so its padding is removed here; a wrong
            // key usually surfaces as a padding exception.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", PROVIDER);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] plaintext = cipher.doFinal(ciphertext);

            return new String(plaintext, StandardCharsets.UTF_8);
        } catch (DecoderException e) {
            e.printStackTrace();
            return encryptedData;
        }
    }

    // 辅助方法：Byte数组转Hex
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte prints as its unsigned value, so (byte)-1 becomes "ff"; each byte
            // yields exactly two lower-case digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }




    // 调试方法：检查所有可用的加密提供者
    public static void debugProviders() {
        // Logs every registered provider, and for those named "SC" or containing "Spongy" also
        // their KeyFactory and KeyAgreement algorithms.
        Log.d("Nostr_Utils", "=================");
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            Log.d("Nostr_Utils", "Provider: " + provider.getName() + " v" + provider.getVersion());
            // 检查是否包含SC提供者的服务
            if (provider.getName().equals("SC") || 
                provider.getName().contains("Spongy")) {
                for (Provider.Service service : provider.getServices()) {
                    if (service.getType().equals("KeyFactory") || 
                        service.getType().equals("KeyAgreement")) {
                        Log.d("Nostr_Utils", "  " + service.getType() + "." + service.getAlgorithm());
                    }
                }
            }
        }
    }

    /**
     * Repeats decrypt's key setup and ECDH step, then encrypts under a fresh random IV; each call
     * first logs the provider list via debugProviders.
     */
    public static String encrypt(
            String secretKeyHex,
            String pubkeyHex,
            String plaintext
    ) throws Exception {
        // 输出调试信息
        debugProviders();
        
        // 1. 创建私钥对象
        BigInteger privateKeyInt = new BigInteger(secretKeyHex, 16);
        ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(
                privateKeyInt,
                SECP256K1_SPEC
        );
        
        // 使用已注册的提供者
        KeyFactory keyFactory = KeyFactory.getInstance("EC", PROVIDER);
        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
        
        // 2. 解码对方公钥
        ECPoint publicKeyPoint = SECP256K1_SPEC.getCurve().decodePoint(Hex.decode("02" + pubkeyHex));
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(
                publicKeyPoint,
                SECP256K1_SPEC
        );
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
        
        // 3. 密钥协商
        KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH", PROVIDER);
        keyAgreement.init(privateKey);
        keyAgreement.doPhase(publicKey, true);
        byte[] sharedSecret = keyAgreement.generateSecret();
        
        // 使用共享秘密生成 AES 密钥
        byte[] aesKey = new byte[32];
        System.arraycopy(sharedSecret, 0, aesKey, 0, 32);
        
        // 生成 IV
        byte[] iv = new byte[16];
        // A new IV per call gives different ciphertext for the same plaintext and keys; the IV
        // travels in clear after "?iv=".
        new SecureRandom().nextBytes(iv);
        
        // AES 加密
        SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS7 padding rounds up to whole 16-byte blocks, so 5 bytes of UTF-8 give 16 bytes of
        // ciphertext and exactly 16 give 32.
        byte[] ciphertext = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        
        // Base64 编码
        String encodedCiphertext = Base64.toBase64String(ciphertext);
        String encodedIv = Base64.toBase64String(iv);
        
        // 返回格式：ciphertext?iv=encoded_iv
        return encodedCiphertext + "?iv=" + encodedIv;
    }
}
