/*
 * FixedPriceApi sends the constant's name, such as WECHAT_PAY, as the payMethod form field.
 */
package com.study.privatestudy

enum class PayMethod { WECHAT_PAY, ALI_PAY }
