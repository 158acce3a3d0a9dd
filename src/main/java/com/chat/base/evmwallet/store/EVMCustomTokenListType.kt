/*
 * A fastjson type token for parsing a JSON array into EVMCustomToken objects.
 */
package com.chat.base.evmwallet.store

import com.alibaba.fastjson.TypeReference

internal class EVMCustomTokenListType : TypeReference<List<EVMCustomToken>>()
