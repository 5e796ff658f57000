/*
 * Receives loading state, relation data and refresh requests for a relation invite.
 */
package com.yy.im.module.room.refactor.callback

import com.yy.hiyo.relation.base.data.RelationInfo

interface RelationInviteListener {
    fun setLoading(loading: Boolean)
    fun showRelationInfo(info: RelationInfo)
    fun onRefresh()
}
