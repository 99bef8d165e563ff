/*
 * Empty package-private class with no members or behavior.
 */
package com.base.framework.toolbar;

class ToolMenu {
}
