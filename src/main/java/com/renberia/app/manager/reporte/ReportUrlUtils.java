package com.renberia.app.manager.reporte;

import android.util.Base64;

import com.dravavio.tool.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ReportUrlUtils {

    /**
     * Returns null when either string is empty or any exception occurs.
     */
    public static String xorEncode(String s, String k) {
        try {
            if (StringUtils.isEmpty(s) || StringUtils.isEmpty(k)) {
                return null;
            } else {
                char[] charArray = s.toCharArray();
                char[] charArray2 = k.toCharArray();
                byte[] bytes = new byte[charArray.length];
                for (int i = 0; i < charArray.length; i++) {
                    // Cycles the key: with a 5-character input and a 2-character key, key indexes
                    // run 0, 1, 0, 1, 0.
                    int byteOneIndex = i % charArray2.length;
                    int resultOneInt = charArray[i] ^ charArray2[byteOneIndex];
                    // Characters above 0xFF lose their high bits here, so only the low byte of
                    // each XOR survives.
                    bytes[i] = (byte) (resultOneInt & 0xFF); // 取低8位
                }
                // 将结果转换为Base64字符串
                return new String(Base64.encode(bytes, Base64.NO_PADDING | Base64.NO_WRAP));
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String buildSignedUrl(
            String B,
            String R,
            String qi,
            String qo,
            long qt,
            String qp,
            String qua,
            String qe,
            long appId,
            int customerId,
            String convType,
            String signKey,
            String xorKey
    ) throws UnsupportedEncodingException {
        // 1. 构建查询参数 Q（保持参数插入顺序）
        List<String> qParts = new ArrayList<>();
        // Fields are appended in a fixed order (imei, oaid, conv_time, client_ip, ua, ad_id), and
        // blank or whitespace-only values are left out.
        if (isNotBlank(qi)) {
            qParts.add("imei=" + URLEncoder.encode(qi, "UTF-8"));
        }
        if (isNotBlank(qo)) {
            qParts.add("oaid=" + URLEncoder.encode(qo, "UTF-8"));
        }
        // A zero or negative time is left out.
        if (qt > 0) {
            qParts.add("conv_time=" + URLEncoder.encode(String.valueOf(qt), "UTF-8"));
        }
        if (isNotBlank(qp)) {
            qParts.add("client_ip=" + URLEncoder.encode(qp, "UTF-8"));
        }
        if (isNotBlank(qua)) {
            qParts.add("ua=" + URLEncoder.encode(qua, "UTF-8"));
        }
        if (isNotBlank(qe)) {
            qParts.add("ad_id=" + URLEncoder.encode(qe, "UTF-8"));
        }

        // With every field left out, Q is empty and part later becomes "&sign=" plus the hash.
        String Q = String.join("&", qParts);

        // 2. 生成签名 S = MD5(secretKey + "&" + urlencode(Q))
        String encodedQ = URLEncoder.encode(Q, "UTF-8");
        String signSource = signKey + "&" + encodedQ;
        String sign = md5(signSource);

        // 3. 组装最终前缀 part = Q + "&sign=" + S
        String part = Q + "&sign=" + sign;

        // 4. XOR + Base64 编码
        String info = xorEncode(part, xorKey);

        // If xorKey is empty, info is null and this encode call throws NullPointerException.
        String encodedInfo = URLEncoder.encode(info, "UTF-8");

        // 5. 构建最终 URL
        StringBuilder url = new StringBuilder();
        // B and R are appended without encoding, so they must already form a valid base and path.
        url.append(B).append(R)
                .append("?appId=").append(URLEncoder.encode(String.valueOf(appId), "UTF-8"))
                .append("&info=").append(encodedInfo)
                .append("&conv_type=").append(URLEncoder.encode(convType, "UTF-8"))
                .append("&customer_id=").append(URLEncoder.encode(String.valueOf(customerId), "UTF-8"));

        return url.toString();
    }

    /**
     * Returns the digest as lowercase hex, or an empty string if hashing fails.
     */
    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            BigInteger bi = new BigInteger(1, digest);
            // BigInteger drops leading zero bytes; %032x pads back to 32 digits.
            return String.format("%1$032x", bi); // 小写 hex
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNotBlank(String s) {
        // Treats null, empty and whitespace-only strings alike.
        return s != null && !s.trim().isEmpty();
    }
}
