/*
 * Group node built from type flags, passed unchanged to CatalogItem.
 */
package app;

/**
 * 按类型标志创建的组节点（数据组、文本组、只读菜单、第6类节点）
 */
class BytesRecord extends CatalogItem {
    BytesRecord(int flags) {
        super(flags);
    }
}
