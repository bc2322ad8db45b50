/*
 * Empty interface with no members; implementing it requires nothing.
 */
package com.study.privatestudy.album.contract

interface ThirdLoginCallback
