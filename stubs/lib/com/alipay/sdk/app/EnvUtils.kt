// Stand-in for com.alipay.sdk.app.EnvUtils (Alipay SDK): remembers which payment environment is chosen.
package com.alipay.sdk.app

object EnvUtils {
    enum class EnvEnum { ONLINE, SANDBOX }

    private var current = EnvEnum.ONLINE

    @JvmStatic
    fun setEnv(e: EnvEnum) {
        current = e
    }

    @JvmStatic
    fun isSandBox(): Boolean = current == EnvEnum.SANDBOX
}
