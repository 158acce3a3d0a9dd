package com.chat.uikit.evmwallet.network

import com.chat.base.evmwallet.crypto.Keccak256
import org.spongycastle.crypto.params.ECDomainParameters
import org.spongycastle.crypto.params.ECPrivateKeyParameters
import org.spongycastle.crypto.signers.ECDSASigner
import org.spongycastle.jce.ECNamedCurveTable
import org.spongycastle.math.ec.ECPoint
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger

/**
 * EVM transaction signer.
 *
 * Supports:
 *   - EIP-1559 transactions (type 0x02)
 *   - Legacy transactions (EIP-155)
 *
 * Public API: [signEIP1559] and [signLegacy] return complete signed transaction hex.
 *
 * RLP encoding and ECDSA signing are implemented inline; signing uses SpongyCastle.
 */
object EVMTransactionSigner {

    // secp256k1 domain parameters — lazy, initialized on first use
    private val spec by lazy { ECNamedCurveTable.getParameterSpec("secp256k1") }
    private val domain by lazy { ECDomainParameters(spec.curve, spec.g, spec.n, spec.h) }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Sign an EIP-1559 (type 0x02) transaction and return the hex-encoded signed bytes.
     *
     * @param chainId               EIP-155 chain ID
     * @param nonce                 account nonce
     * @param maxPriorityFeePerGas  maxPriorityFeePerGas in wei
     * @param maxFeePerGas          maxFeePerGas in wei
     * @param gasLimit              gas limit
     * @param to                    hex address of recipient (0x-prefixed)
     * @param value                 amount in wei
     * @param data                  contract call data bytes (empty by default for plain transfers)
     * @param privateKeyBytes       32-byte raw private key
     * @return                      hex-encoded signed tx bytes (0x-prefixed, type 2)
     */
    @Throws(IOException::class)
    fun signEIP1559(
        chainId: Long,
        nonce: Long,
        maxPriorityFeePerGas: BigInteger,
        maxFeePerGas: BigInteger,
        gasLimit: Long,
        to: String,
        value: BigInteger,
        data: ByteArray = ByteArray(0),
        privateKeyBytes: ByteArray
    ): String {
        // Unsigned fields (for signing hash)
        val unsignedFields = rlpList(
            rlpBigInt(BigInteger.valueOf(chainId)),
            rlpBigInt(BigInteger.valueOf(nonce)),
            rlpBigInt(maxPriorityFeePerGas),
            rlpBigInt(maxFeePerGas),
            rlpBigInt(BigInteger.valueOf(gasLimit)),
            rlpBytes(hexToBytes(to)),
            rlpBigInt(value),
            rlpBytes(data),
            rlpList() // access list (empty)
        )

        // Signing hash: keccak256(0x02 || rlp(unsigned fields))
        val prefix = byteArrayOf(0x02)
        // Typed transactions hash the type byte followed by the RLP list; the 0x02 sits outside
        // the list, not inside it.
        val toHash = prefix + unsignedFields
        val sigHash = Keccak256.hash(toHash)

        val (r, s, recId) = ecdsaSign(sigHash, privateKeyBytes)
        // Typed transactions carry the y-parity 0 or 1 directly, with no chain ID folded into v.
        val v = recId // EIP-1559: v is 0 or 1 (not 27/28)

        val signedFields = rlpList(
            rlpBigInt(BigInteger.valueOf(chainId)),
            rlpBigInt(BigInteger.valueOf(nonce)),
            rlpBigInt(maxPriorityFeePerGas),
            rlpBigInt(maxFeePerGas),
            rlpBigInt(BigInteger.valueOf(gasLimit)),
            rlpBytes(hexToBytes(to)),
            rlpBigInt(value),
            rlpBytes(data),
            rlpList(), // empty access list
            rlpBigInt(BigInteger.valueOf(v.toLong())),
            rlpBigInt(r),
            rlpBigInt(s)
        )

        // "0x" is the hex prefix and "02" is the type byte, which leads the signed bytes just as
        // it led the hashed ones.
        return "0x02" + bytesToHex(signedFields)
    }

    /**
     * Sign a legacy (prefix-less) transaction and return the hex-encoded signed bytes.
     *
     * @param chainId          EIP-155 chain ID
     * @param nonce            account nonce
     * @param gasPrice         gas price in wei
     * @param gasLimit         gas limit
     * @param to               hex address of recipient (0x-prefixed)
     * @param value            amount in wei
     * @param data             contract call data bytes (empty by default for plain transfers)
     * @param privateKeyBytes  32-byte raw private key
     * @return                 hex-encoded signed tx bytes (0x-prefixed)
     */
    @Throws(IOException::class)
    fun signLegacy(
        chainId: Long,
        nonce: Long,
        gasPrice: BigInteger,
        gasLimit: Long,
        to: String,
        value: BigInteger,
        data: ByteArray = ByteArray(0),
        privateKeyBytes: ByteArray
    ): String {
        // EIP-155: the signing payload ends with chainId, 0, 0 in place of v, r, s, so the
        // signature is bound to one chain.
        val unsigned = rlpList(
            rlpBigInt(BigInteger.valueOf(nonce)),
            rlpBigInt(gasPrice),
            rlpBigInt(BigInteger.valueOf(gasLimit)),
            rlpBytes(hexToBytes(to)),
            rlpBigInt(value),
            rlpBytes(data),
            rlpBigInt(BigInteger.valueOf(chainId)), // EIP-155
            rlpBigInt(BigInteger.ZERO),
            rlpBigInt(BigInteger.ZERO)
        )

        val sigHash = Keccak256.hash(unsigned)
        val (r, s, recId) = ecdsaSign(sigHash, privateKeyBytes)

        // EIP-155: v = recId + 2 * chainId + 35
        val v = recId.toLong() + 2L * chainId + 35L

        val signed = rlpList(
            rlpBigInt(BigInteger.valueOf(nonce)),
            rlpBigInt(gasPrice),
            rlpBigInt(BigInteger.valueOf(gasLimit)),
            rlpBytes(hexToBytes(to)),
            rlpBigInt(value),
            rlpBytes(data),
            rlpBigInt(BigInteger.valueOf(v)),
            rlpBigInt(r),
            rlpBigInt(s)
        )

        return "0x" + bytesToHex(signed)
    }

    // -----------------------------------------------------------------------
    // ECDSA signing (SpongyCastle)
    // -----------------------------------------------------------------------

    /**
     * @return Triple(r, s, recoveryId)
     */
    private fun ecdsaSign(hash: ByteArray, privateKeyBytes: ByteArray): Triple<BigInteger, BigInteger, Int> {
        // Sign 1 reads the key as unsigned, so a leading byte with its high bit set cannot make it
        // negative.
        val key = BigInteger(1, privateKeyBytes)
        val signer = ECDSASigner()
        signer.init(true, ECPrivateKeyParameters(key, domain))
        val sig = signer.generateSignature(hash)
        val r = sig[0]
        var s = sig[1]

        // Ensure low-S
        val halfN = domain.n.shiftRight(1)
        // s and n − s both verify; keeping s ≤ n/2 meets the EIP-2 low-S rule. The recovery id is
        // found after this flip, from the final s.
        if (s > halfN) s = domain.n.subtract(s)

        // Find recovery ID
        val recId = computeRecoveryId(hash, r, s, privateKeyBytes)
        return Triple(r, s, recId)
    }

    /**
     * Determine the recovery parameter (0 or 1) by checking which candidate public key
     * matches the known key derived from privateKeyBytes.
     */
    private fun computeRecoveryId(hash: ByteArray, r: BigInteger, s: BigInteger, privateKeyBytes: ByteArray): Int {
        val key = BigInteger(1, privateKeyBytes)
        val pubKeyPoint = domain.g.multiply(key).normalize()

        // Only ids 0 and 1 are tried, so recoverPubKey always uses x = r.
        for (v in 0..1) {
            val recovered = recoverPubKey(hash, r, s, v)
            if (recovered != null && recovered.normalize()
                    .affineXCoord.encoded.contentEquals(pubKeyPoint.affineXCoord.encoded)
            ) {
                return v
            }
        }
        return 0 // fallback
    }

    /** Recover the public key from (hash, r, s, recId). Returns null on failure. */
    private fun recoverPubKey(hash: ByteArray, r: BigInteger, s: BigInteger, recId: Int): ECPoint? {
        val n = domain.n
        // recId / 2 is 0 for ids 0 and 1; an x at or above the field prime names no point.
        val i = BigInteger.valueOf(recId.toLong() / 2)
        val x = r.add(i.multiply(n))
        if (x >= domain.curve.field.characteristic) return null

        val rBytes = x.toByteArray()
        // toByteArray can return 33 bytes with a sign byte, or fewer than 32; this trims or
        // left-pads to exactly 32.
        val fieldBytes = if (rBytes.size > 32) rBytes.copyOfRange(rBytes.size - 32, rBytes.size) else ByteArray(32 - rBytes.size) + rBytes
        // Compressed SEC1 point: prefix 0x02 means even y and 0x03 odd y, chosen by the low bit of
        // recId.
        val compressed = byteArrayOf((0x02 + (recId and 1)).toByte()) + fieldBytes
        val R: ECPoint = runCatching { domain.curve.decodePoint(compressed) }.getOrNull() ?: return null

        // Q = r⁻¹(sR − eG), computed as R·(s·r⁻¹) + G·(−e·r⁻¹) with e the hash read as unsigned.
        val eInv = BigInteger(1, hash).negate().mod(n)
        val rInv = r.modInverse(n)
        val srInv = rInv.multiply(s).mod(n)
        val eInvrInv = rInv.multiply(eInv).mod(n)

        return R.multiply(srInv).add(domain.g.multiply(eInvrInv))
    }

    // -----------------------------------------------------------------------
    // RLP encoding (inline)
    // -----------------------------------------------------------------------

    private fun rlpBigInt(value: BigInteger): ByteArray {
        // Canonical RLP writes zero as the empty string, giving 0x80, never 0x00.
        if (value == BigInteger.ZERO) return rlpBytes(ByteArray(0))
        var bytes = value.toByteArray()
        // BigInteger.toByteArray() may include a leading 0 byte for sign — strip it
        if (bytes[0].toInt() == 0 && bytes.size > 1) bytes = bytes.copyOfRange(1, bytes.size)
        return rlpBytes(bytes)
    }

    private fun rlpBytes(data: ByteArray): ByteArray {
        // A single byte below 0x80 is its own encoding: 0x05 stays 05, while 0x80 becomes 81 80.
        if (data.size == 1 && (data[0].toInt() and 0xFF) < 0x80) return data
        // Example: a 20-byte address gets prefix 0x80 + 20 = 0x94.
        if (data.size <= 55) return byteArrayOf((0x80 + data.size).toByte()) + data
        // Long form
        val lenBytes = bigEndianBytes(data.size)
        // Example: 100 bytes of data give B8 64 followed by the data.
        return byteArrayOf((0xB7 + lenBytes.size).toByte()) + lenBytes + data
    }

    @Throws(IOException::class)
    private fun rlpList(vararg items: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        for (item in items) out.write(item)
        val payload = out.toByteArray()
        if (payload.size <= 55) {
            // Example: the empty access list encodes as 0xC0.
            return byteArrayOf((0xC0 + payload.size).toByte()) + payload
        }
        val lenBytes = bigEndianBytes(payload.size)
        // Example: a 300-byte payload gives F9 01 2C followed by the payload.
        return byteArrayOf((0xF7 + lenBytes.size).toByte()) + lenBytes + payload
    }

    private fun bigEndianBytes(v: Int): ByteArray {
        var value = v
        val result = mutableListOf<Byte>()
        // Minimal big-endian with no leading zeros; callers only pass sizes above 55, so the
        // result is never empty.
        while (value > 0) {
            result.add(0, (value and 0xFF).toByte())
            value = value shr 8
        }
        return result.toByteArray()
    }

    private fun hexToBytes(hex: String): ByteArray {
        var hex = hex
        if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2)
        if (hex.length == 0) return ByteArray(0)
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            out[i] = hex.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        }
        return out
    }

    private fun bytesToHex(bytes: ByteArray): String {
        // A negative Byte formats as its unsigned value, so 0xFF gives "ff", not a signed form.
        return bytes.joinToString("") { String.format("%02x", it) }
    }
}
