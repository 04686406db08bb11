fv400123.1 V40001 het is koud vandaag .
fv400123.2 V40002 ja ik ga met de fiets .
fv400123.3 V40001 ge gaat met de fiets ?
