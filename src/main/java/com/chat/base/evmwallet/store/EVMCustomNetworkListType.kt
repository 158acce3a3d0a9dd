/*
 * A fastjson type token for parsing a JSON array into EVMCustomNetwork objects.
 */
package com.chat.base.evmwallet.store

import com.alibaba.fastjson.TypeReference

internal class EVMCustomNetworkListType : TypeReference<List<EVMCustomNetwork>>()
