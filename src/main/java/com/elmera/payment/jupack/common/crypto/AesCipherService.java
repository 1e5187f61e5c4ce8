/*
 * Fixes the block cipher service to the AES algorithm by passing its standard JCA name to the
 * parent constructor, so all cipher behaviour comes from DefaultBlockCipherService.
 */
package com.elmera.payment.jupack.common.crypto;

/**
 * AES算法的密码服务实现。这是一个便捷类，
 * 它继承DefaultBlockCipherService并使用AES算法。
 */
public class AesCipherService extends DefaultBlockCipherService {

    /**
     * 该服务的标准JCA名称为&quot;AES&quot;.
     */
    private static final String ALGORITHM_NAME = "AES";

    /**
     * 初始化一个新的AesCipherService，使用{@code ALGORITHM_NAME}的名称。
     */
    public AesCipherService() {
        super(ALGORITHM_NAME);
    }

}
