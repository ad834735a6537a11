package tech.ixnolio.bcore.sdb;

/**
 * sdb数据库操作接口,由调用方提供实现.
 */
public interface ISdb {
}
