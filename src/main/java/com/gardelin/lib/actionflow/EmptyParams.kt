/*
 * Parameter type for actions that take no inputs, such as FinishAction.
 */
package com.gardelin.lib.actionflow

class EmptyParams : ActionParameters
