#!/bin/bash
# Installs and starts what InvSrv and its tests need on this machine (run as root): PostgreSQL
# with the invsrv database and the XXCODE table, Xvfb on display :99, and the invoice service
# stand-in on the port of InvSrv.ini's HostIP.
set -e
cd "$(dirname "$0")"
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || ! command -v Xvfb >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql xvfb
fi
service postgresql start
psql_pg() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(psql_pg "select 1 from pg_roles where rolname='invsrv'")" = 1 ] || psql_pg "create role invsrv login password 'invsrv'"
[ "$(psql_pg "select 1 from pg_database where datname='invsrv'")" = 1 ] || psql_pg "create database invsrv owner invsrv"
PGPASSWORD=invsrv psql -q -h 127.0.0.1 -U invsrv invsrv -f src/main/resources/xxcode.sql
Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &   # exits at once where :99 is running
port=$(sed -n 's/^HostIP=.*://p' InvSrv.ini | tr -d '\r')
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
    nohup java stubs/InvoiceService.java "$port" stubs/InvoiceService.txt >/tmp/InvoiceService.log 2>&1 &
    for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 1; done
fi
