package com.elmera.payment.jupack.common.crypto.hash;

import com.elmera.payment.jupack.common.crypto.util.ByteSource;

/**
 * 散列算法生成的摘要（主要是密码）。这个接口
 * 扩展
 * {@link ByteSource}允许通过字节数组访问底层散列。
 */
public interface Hash extends ByteSource {

    /**
     * 返回用于生成此摘要的算法名称。
     * @return 用于生成此摘要的算法名称。
     */
    String getAlgorithmName();

    /**
     * 返回在计算此摘要时使用的盐（可能为空）。
     * @return 用于计算此摘要的盐。
     */
    ByteSource getSalt();

    /**
     * 返回计算此散列时执行的迭代次数。
     * @return 执行散列计算的迭代次数。
     */
    int getIterations();
}
