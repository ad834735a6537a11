package tech.ixnolio.bcore.db;

/**
 * 关系型数据库操作接口,由调用方提供实现.
 */
public interface ISql {
}
